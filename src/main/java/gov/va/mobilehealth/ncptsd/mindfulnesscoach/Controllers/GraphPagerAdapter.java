package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_practice_logs.PracticeLogGraphFragment;

/**
 * The two practice log graph pages: page 0 the current week, page 1 the past month. The pages
 * are in the same order as the tabs of Act_practice_logs_graphs.
 */
public class GraphPagerAdapter extends FragmentPagerAdapter {
    private Activity activity;

    public GraphPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int i) {
        if (i == 0) {
            return PracticeLogGraphFragment.newInstance(PracticeLogGraphFragment.last_week);
        }
        return PracticeLogGraphFragment.newInstance(PracticeLogGraphFragment.last_month);
    }

    public void initialize(Activity activity) {
        this.activity = activity;
    }
}
