/*
 * Lets the user re-rate an existing goal on a seek bar and saves the result. newInstance puts the
 * goal into the fragment arguments and onCreate reads it back. onCreateView then calls updateUI,
 * which reloads today's rating and sets onSameDay when the goal was last edited today.
 * cur_progress holds the rating, with -1 meaning none yet, and each seek bar move redraws the
 * label, button, verbal rating and stroke color from it. Submit either overwrites today's last
 * record or appends a new one, may show a streak dialog, saves the goal and closes the activity.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_goals;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.github.pavlospt.CircleView;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals.Act_edit_goal;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals.Act_edit_goal_txt;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.CompletionRecord;
import model.Reflection;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import valrodor.Components.PageTrackingFragment;

public class EditGoalProgressFragment extends PageTrackingFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Request code that routes the text editor's reply back to onActivityResult.
     */
    private final static int REQ_CHANGE_TITLE = 10;
    /**
     * Argument key under which newInstance stores the goal and onCreate reads it back.
     */
    private final static String DATA_GOAL = "goal";

    private AppCompatSeekBar seekbar_success;
    private Button btn_submit;
    private TextView txt_goal, txt_perc, txt_result, txt_last_update;
    private CircleView cView;
    private RelativeLayout cView_layout;

    /**
     * -1 means no rating chosen yet, which keeps submit disabled.
     */
    private int cur_progress = -1;
    /**
     * True when the goal was already rated today; submit then replaces the latest record instead
     * of appending one.
     */
    private boolean onSameDay = false;
    private Act_edit_goal activity;
    private Reflection goal;

    /**
     * Fragment arguments are restored along with the fragment, which a constructor parameter would
     * not be.
     */
    public static EditGoalProgressFragment newInstance(Reflection goal) {
        EditGoalProgressFragment fragment = new EditGoalProgressFragment();
        Bundle args = new Bundle();
        args.putSerializable(DATA_GOAL, goal);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Blends the stroke color over 150 ms, writing the mixed ARGB value on every animation frame.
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
     * Opens the text editor with the current goal text under the "content" extra; the reply
     * arrives in onActivityResult tagged with REQ_CHANGE_TITLE.
     */
    public void editTextGoal() {
        Intent i = new Intent(getActivity(), Act_edit_goal_txt.class);
        i.putExtra("content", goal.getContent());
        startActivityForResult(i, REQ_CHANGE_TITLE);
    }

    /**
     * Picks the verbal rating by tens, e.g. 72 returns very_succesful; values outside 0–99,
     * including -1, end in the last branch.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the text editor changes anything. The new text is written to the
        // goal, shown, and saved at once, separately from the rating submit.
        if (requestCode == REQ_CHANGE_TITLE) {
            if (resultCode == Activity.RESULT_OK) {
                goal.setContent(data.getStringExtra("content"));
                txt_goal.setText(goal.getContent());
                new AppDatabase(getActivity()).editGoal(goal);
            }
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == btn_submit.getId()) {
            boolean shouldFinish = true;

            // Today's rating already exists as the last record, so it is overwritten with the new
            // value and time rather than adding a second record for the same day.
            if(onSameDay){
                goal.getSuccesses().get(goal.getSuccesses().size() - 1)
                        .setPerc(cur_progress);
                goal.getSuccesses().get(goal.getSuccesses().size() - 1)
                        .setDate(System.currentTimeMillis());
            }
            else {
                CompletionRecord curSuccess = new CompletionRecord(
                        System.currentTimeMillis(), cur_progress);

                // The streak is computed before the new record joins the list, so checkForStreak
                // gets the earlier history and the candidate separately.
                int streak = MindfulHelpers.checkForStreak(goal, curSuccess);

                // A streak of 2 or more opens a dialog and leaves closing the screen to it, e.g. a
                // 3-day streak puts 3 in the message.
                if(streak > 1) {
                    shouldFinish = false;
                    showStreak(streak);
                }
                goal.getSuccesses().add(curSuccess);
            }

            // This save runs even while the streak dialog is up, because showing it does not
            // block. The last-edit time set here is what updateUI checks next time to detect a
            // same-day edit.
            goal.setLastEdit(System.currentTimeMillis());
            new AppDatabase(getActivity()).editGoal(goal);
            AnalyticsTracker.trackGoalUpdated(goal.getId(), cur_progress);

            // The edit step counts as done when coming from training, or otherwise only when the
            // current level is 6 or 11.
            if (activity.isFromTraining()) {
                MindfulHelpers.setDoneThing(getActivity(),
                        Constants.TRACK_EDIT_GOAL);
            } else if (MindfulHelpers.getCurLevel(getActivity()) == 6
                    || MindfulHelpers.getCurLevel(getActivity()) == 11) {
                MindfulHelpers.setDoneThing(getActivity(),
                        Constants.TRACK_EDIT_GOAL);
            }

            // Skipped when the streak dialog is open, since the dialog finishes the activity
            // itself.
            if(shouldFinish)
                activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (Act_edit_goal) getActivity();

        // The goal is expected from newInstance; without arguments it stays null, yet the view
        // setup reads from it.
        if (getArguments() != null) {
            goal = (Reflection) getArguments().getSerializable(DATA_GOAL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View main = inflater.inflate(R.layout.frag_edit_goal_progress, container, false);
        txt_goal = main.findViewById(R.id.edit_goal_txt_goal);
        txt_last_update = main.findViewById(R.id.edit_goal_txt_last_update);
        seekbar_success = main.findViewById(R.id.edit_goal_seekbar);

        cView_layout = main.findViewById(R.id.edit_goal_cview_layout);
        cView = main.findViewById(R.id.edit_goal_cview);
        txt_perc = main.findViewById(R.id.edit_goal_txt_perc);
        txt_result = main.findViewById(R.id.edit_goal_txt_result);

        btn_submit = main.findViewById(R.id.edit_goal_btn_submit);

        // Square container half the screen width wide, e.g. 540 by 540 on a 1080-pixel-wide
        // screen.
        cView_layout.getLayoutParams().width = AppUtils.getScreenWidth(getActivity()) / 2;
        cView_layout.getLayoutParams().height = AppUtils.getScreenWidth(getActivity()) / 2;

        txt_goal.setText(goal.getContent());

        // Runs before the seek bar listener is attached, so the setProgress call inside does not
        // trigger onProgressChanged or mark the goal edited. That is why updateUI calls
        // setProgressLabel itself.
        updateUI();

        btn_submit.setOnClickListener(this);
        seekbar_success.setOnSeekBarChangeListener(this);

        return main;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any change after the listener is attached flags the host as edited and becomes the
        // rating that submit saves.
        activity.setEdited(true);
        cur_progress = seekBar.getProgress();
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

        // -1 means no rating yet and gets its own neutral color.
        if (progress == -1)
            animateColor(cView.getFillColor(), Color.rgb(226, 226, 226));
        else {
            // Integer division picks the band, e.g. 58 / 10 = 5 and 100 / 10 = 10. Values 0–9 give
            // 0, which has no case, so default sets the stroke directly with no animation.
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
        // Shows the raw value with a percent sign, so no rating prints as -1%.
        txt_perc.setText(Integer.toString(cur_progress) + "%");

        if(cur_progress == -1){
            btn_submit.setEnabled(false);
        }
        else{
            btn_submit.setEnabled(true);
        }

        setColorAndText(cur_progress);
    }

    public void showStreak(int streak){
        // Joins two string resources around the count, e.g. a streak of 4 places "4" between
        // you_updated_goal and days_in_a_row_streak.
        String message = getString(R.string.you_updated_goal) + " " + Integer.toString(streak) + " " + getString(R.string.days_in_a_row_streak);

        // Both the OK button and dismissal finish the activity, so closing the dialog by either
        // path leaves the screen.
        AppUtils.getAlertDialogBuilder(getActivity(), message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        activity.finish();
                    }
                }).create().show();
    }

    /**
     * Restores today's state from the stored goal; the last record's percentage is reloaded only
     * when the last edit falls on today's date.
     */
    public void updateUI(){
        Calendar today = Calendar.getInstance();
        Calendar lastUpdate = Calendar.getInstance();
        lastUpdate.setTimeInMillis(goal.getLastEdit());

        if(AppUtils.sameDay(today,lastUpdate)){
            // same day, load perc value in textView
            cur_progress = goal.getSuccesses().get(goal.getSuccesses().size() - 1).getPerc();
            seekbar_success.setProgress(cur_progress);
            setProgressLabel();
            onSameDay = true;
        } else {
            // No rating today yet, so cur_progress stays -1 and the circle starts neutral.
            cView.setStrokeColor(Color.DKGRAY);
        }

        // An edit made today shows the updated_today text; otherwise the last-edit date is
        // formatted in the device locale's short date style.
        if(DateUtils.isToday(goal.getLastEdit())){
            txt_last_update.setText(R.string.updated_today);
        }
        else {
            txt_last_update.setText(getString(R.string.last_updated) + ": " + DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(goal.getLastEdit()));
        }
    }
}
