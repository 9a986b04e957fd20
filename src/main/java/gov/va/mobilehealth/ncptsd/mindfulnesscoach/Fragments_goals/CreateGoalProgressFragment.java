/*
 * Lets the user rate how successful a new goal was on a seek bar, then saves the goal with that
 * first rating. The goal text and the chosen percentage live in the host activity. Each seek bar
 * move writes the value there, then setProgressLabel redraws the percentage, submit button, verbal
 * rating and stroke color from it. Submit stores a new goal holding one completion record stamped
 * with the current time, reports it, marks the training step done when the user came from
 * training, and closes the activity. onCreate must cast the host before onCreateView reads the
 * goal text from it.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_goals;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.github.pavlospt.CircleView;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals.Act_new_goal;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.CompletionRecord;
import model.Reflection;

import java.util.ArrayList;

import valrodor.Components.PageTrackingFragment;

public class CreateGoalProgressFragment extends PageTrackingFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private AppCompatSeekBar seekbar_success;
    private Button btn_submit;
    private TextView txt_goal, txt_perc, txt_result;
    private CircleView cView;
    private RelativeLayout cView_layout;
    /**
     * Host activity, cast in onCreate; any other host type makes that cast throw
     * ClassCastException.
     */
    private Act_new_goal activity;

    /**
     * Blends the circle's stroke from color_from to color_to over 150 ms; ArgbEvaluator mixes each
     * channel separately and every frame writes the mixed value to the stroke.
     */
    public void animateColor(int color_from, final int color_to) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), color_from, color_to);
        colorAnimation.setDuration(150);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                cView.setStrokeColor((int) animator.getAnimatedValue());
            }

        });

        colorAnimation.start();
    }

    /**
     * Maps a percentage to a string resource by tens, e.g. 45 lands in the 40–49 band and returns
     * some_success. Some neighboring bands share a string, and anything outside 0–99, including
     * 100 and -1, reaches the final branch.
     */
    public int getProgressText(int progress) {
        if (progress >= 0 && progress < 10)
            return R.string.completely_unsuccessful;
        else if (progress >= 10 && progress < 20)
            return R.string.tiny_success;
        else if (progress >= 20 && progress < 30)
            return R.string.a_little_success;
        else if (progress >= 30 && progress < 40)
            return R.string.some_success;
        else if (progress >= 40 && progress < 50)
            return R.string.some_success;
        else if (progress >= 50 && progress < 60)
            return R.string.successful;
        else if (progress >= 60 && progress < 70)
            return R.string.successful;
        else if (progress >= 70 && progress < 80)
            return R.string.very_succesful;
        else if (progress >= 80 && progress < 90)
            return R.string.highly_succesful;
        else if (progress >= 90 && progress < 100)
            return R.string.highly_succesful;
        else
            return R.string.completely_successful;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btn_submit.getId()) {

            // With no host activity nothing is saved and the screen stays open.
            if (activity != null) {
                AppDatabase databaseHelper = new AppDatabase(getActivity());
                ArrayList<CompletionRecord> successes = new ArrayList<CompletionRecord>();
                // The new goal starts with exactly one record: the submit time and the rating
                // chosen on this screen.
                successes.add(new CompletionRecord(System.currentTimeMillis(), activity.getGoalProgress()));
                Reflection goal = new Reflection(activity.getTxt(), successes);
                databaseHelper.addGoal(goal);

                // The ID is read back after the insert, so this call has to follow addGoal.
                AnalyticsTracker.trackGoalCreated(databaseHelper.getLastInsertedGoalId(), activity.getGoalProgress());

                setTaskDone();

                activity.finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (Act_new_goal) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View main = inflater.inflate(R.layout.frag_create_goal_progress, container, false);
        txt_goal = main.findViewById(R.id.create_goal_txt_goal);
        seekbar_success = main.findViewById(R.id.edit_goal_seekbar);

        btn_submit = main.findViewById(R.id.create_goal_btn_submit);

        cView_layout = main.findViewById(R.id.edit_goal_cview_layout);
        cView = main.findViewById(R.id.edit_goal_cview);
        txt_perc = main.findViewById(R.id.edit_goal_txt_perc);
        txt_result = main.findViewById(R.id.edit_goal_txt_result);

        // Makes the circle's container a square half the screen width wide, e.g. 300 by 300 on a
        // 600-pixel-wide screen.
        cView_layout.getLayoutParams().width = AppUtils.getScreenWidth(getActivity()) / 2;
        cView_layout.getLayoutParams().height = AppUtils.getScreenWidth(getActivity()) / 2;

        // Neutral stroke until the first seek bar change recolors it.
        cView.setStrokeColor(Color.DKGRAY);

        btn_submit.setOnClickListener(this);
        seekbar_success.setOnSeekBarChangeListener(this);

        txt_goal.setText(activity.getTxt());

        return main;
    }



    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // The rating is kept in the host rather than here, and the host is flagged as edited on
        // every change.
        activity.setGoalProgress(progress);
        activity.setEdited(true);
        setProgressLabel();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setColorAndText(int progress) {

        txt_result.setText(getProgressText(progress));

        // -1 is the no-rating value and gets its own neutral color.
        if (progress == -1)
            animateColor(cView.getFillColor(), Color.rgb(226, 226, 226));
        else {
            // Integer division picks the band: 37 / 10 = 3 and 100 / 10 = 10. Values 0–9 give 0,
            // which has no case, so default sets the stroke at once without animating.
            switch (progress / 10) {
                case 1:
                    animateColor(cView.getFillColor(), Color.rgb(212, 82, 82));
                    break;
                case 2:
                    animateColor(cView.getFillColor(), Color.rgb(255, 103, 103));
                    break;
                case 3:
                    animateColor(cView.getFillColor(), Color.rgb(255, 151, 103));
                    break;
                case 4:
                    animateColor(cView.getFillColor(), Color.rgb(226, 220, 110));
                    break;
                case 5:
                    animateColor(cView.getFillColor(), Color.rgb(132, 202, 98));
                    break;
                case 6:
                    animateColor(cView.getFillColor(), Color.rgb(132, 224, 42));
                    break;
                case 7:
                    animateColor(cView.getFillColor(), Color.rgb(68, 202, 82));
                    break;
                case 8:
                    animateColor(cView.getFillColor(), Color.rgb(68, 176, 130));
                    break;
                case 9:
                    animateColor(cView.getFillColor(), Color.rgb(68, 160, 162));
                    break;
                case 10:
                    animateColor(cView.getFillColor(), Color.rgb(50, 124, 166));
                    break;
                default:
                    cView.setStrokeColor(Color.rgb(212, 82, 82));
            }
        }
    }

    public void setProgressLabel() {
        // Shows the raw value with a percent sign, so the no-rating value prints as -1%.
        txt_perc.setText(Integer.toString(activity.getGoalProgress()) + "%");

        // Submit stays disabled until a real rating exists; enabling it also turns the button text
        // white.
        if (activity.getGoalProgress() == -1) {
            btn_submit.setEnabled(false);
        } else {
            btn_submit.setEnabled(true);
            btn_submit.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }

        setColorAndText(activity.getGoalProgress());
    }

    /**
     * Records the goal-setting step only when the host reports that the user arrived from
     * training.
     */
    public void setTaskDone() {
        if (activity.isFromTraining()) {
            MindfulHelpers.setDoneThing(getActivity(), Constants.TRACK_SET_GOAL);
        }
    }

}
