/*
 * Supplies a fixed set of four assessment graph pages to a view pager, each built by
 * AssessmentGraphFragment.newInstance from its page index and the stored timing value. The owner
 * calls initialize before the pager builds pages, because getItem reads timing each time it
 * creates a page, and timing is 0 until then.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_assessment.AssessmentGraphFragment;

public class AssessmentPagerAdapter extends FragmentPagerAdapter {
    private Activity activity;
    private int timing;
    public AssessmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Fragment getItem(int i) {
        switch(i){
            case 0:
                return AssessmentGraphFragment.newInstance(0, timing);
            case 1:
                return AssessmentGraphFragment.newInstance(1, timing);
            case 2:
                return AssessmentGraphFragment.newInstance(2, timing);
            case 3:
                return AssessmentGraphFragment.newInstance(3, timing);
        }

        return null;
    }

    public void initialize(Activity activity, int timing){
        this.activity = activity;
        this.timing = timing;
    }
}
