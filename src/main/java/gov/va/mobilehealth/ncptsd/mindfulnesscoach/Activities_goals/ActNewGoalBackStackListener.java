/*
 * Forwards each fragment back stack change to the held Act_new_goal's static delegate, so the
 * activity can refresh its toolbar title and Next button.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals;

import androidx.fragment.app.FragmentManager;

public final class ActNewGoalBackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final Act_new_goal activity;

    public ActNewGoalBackStackListener(Act_new_goal activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        Act_new_goal.onBackStackChangedDelegate(this.activity);
    }
}
