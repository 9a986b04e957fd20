/*
 * Pages through a list of goals, building one GoalGraphFragment per Reflection with the shared
 * timing value. The state-saving adapter base lets off-screen pages be destroyed and rebuilt later
 * from the same list. initialize must run before the pager asks for a count, because getCount
 * reads goals, which is null until then.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_goals.GoalGraphFragment;
import model.Reflection;

public class GoalsPagerAdapter extends FragmentStatePagerAdapter {
    private Activity activity;
    private ArrayList<Reflection> goals;
    private int timing;
    public GoalsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return goals.size();
    }

    @Override
    public Fragment getItem(int i) {
        return GoalGraphFragment.newInstance(goals.get(i), timing);
    }

    public void initialize(Activity activity, ArrayList<Reflection> goals, int timing){
        this.activity = activity;
        this.goals = goals;
        this.timing = timing;
    }
}
