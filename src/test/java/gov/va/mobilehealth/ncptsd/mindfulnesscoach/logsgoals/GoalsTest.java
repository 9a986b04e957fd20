/*
 * Tests the goal screens by building each activity from the intent the previous one started, since
 * Robolectric does not launch them. createGoal walks the two-step new goal flow. The main test
 * then edits today's progress, renames the goal through Act_edit_goal_txt with its result passed
 * back, deletes a goal with a long press, and checks both AppDatabase and the history chart.
 * Act_goals is paused and resumed before its list is read again. Other tests cover an old record
 * left out of the week, a goal set from training, an empty name, and a history opened without
 * extras.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.logsgoals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals.Act_edit_goal;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals.Act_edit_goal_txt;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals.Act_goal_history;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals.Act_goals;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals.Act_new_goal;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import model.CompletionRecord;
import model.Reflection;

/** J12: goals are created, updated, renamed, deleted and shown in the history. */
@RunWith(RobolectricTestRunner.class)
public class GoalsTest {

    /**
     * Runs everything posted to the main looper, such as the fragment change after Next.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures at exactly 1080 × 1920 and lays out, so the RecyclerView creates its child views; i
     * is a child index, so only rows that fit on the screen can be reached.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    /** The add button, the name step, Next, the progress step, Submit. */
    private static void createGoal(Act_goals goals, String name, int progress) {
        // The new goal screen is built from the intent this click started; isFinishing below shows
        // that Submit accepted the goal.
        goals.findViewById(R.id.goals_btn_create_new).performClick();
        Act_new_goal newGoal = Robolectric.buildActivity(Act_new_goal.class,
                shadowOf(goals).getNextStartedActivity()).setup().get();
        ((EditText) newGoal.findViewById(R.id.goal_name_edt)).setText(name);
        newGoal.findViewById(R.id.new_goal_txt_next).performClick();
        // Next moves to the progress step through posted work, so the SeekBar is looked up only
        // after idle.
        idle();
        ((SeekBar) newGoal.findViewById(R.id.edit_goal_seekbar)).setProgress(progress);
        newGoal.findViewById(R.id.create_goal_btn_submit).performClick();
        assertTrue(newGoal.isFinishing());
    }

    @Test
    public void createUpdateRenameDeleteAndHistory() {
        ActivityController<Act_goals> controller = Robolectric.buildActivity(Act_goals.class).setup();
        Act_goals goals = controller.get();
        createGoal(goals, "Breathe mindfully each morning", 40);
        createGoal(goals, "Walk without my phone", 20);
        // Pauses and resumes Act_goals as on returning from the new goal screen, before its list
        // is read.
        controller.pause().resume();
        RecyclerView list = goals.findViewById(R.id.goals_rview);
        assertEquals(2, list.getAdapter().getItemCount());

        // Today's progress of the first goal: 80 replaces today's 40.
        row(list, 0).findViewById(R.id.item_goal_layout).performClick();
        // The edit screen is built from the intent the row click started.
        Intent editIntent = shadowOf(goals).getNextStartedActivity();
        ActivityController<Act_edit_goal> editController = Robolectric.buildActivity(Act_edit_goal.class, editIntent).setup();
        Act_edit_goal edit = editController.get();
        // 40% is the progress both goals were given at creation today.
        assertEquals("40%", ((TextView) edit.findViewById(R.id.edit_goal_txt_perc)).getText().toString());
        ((SeekBar) edit.findViewById(R.id.edit_goal_seekbar)).setProgress(80);

        // Its text is changed in Act_edit_goal_txt.
        shadowOf(edit).clickMenuItem(R.id.action_edit_goal_txt);
        // peek leaves the intent in the queue, so getNextStartedActivityForResult below finds the
        // same one for receiveResult.
        Intent txtIntent = shadowOf(edit).peekNextStartedActivityForResult().intent;
        Act_edit_goal_txt txt = Robolectric.buildActivity(Act_edit_goal_txt.class, txtIntent).setup().get();
        EditText field = txt.findViewById(R.id.edit_goal_txt_edt);
        assertEquals("Breathe mindfully each morning", field.getText().toString());
        field.setText("Breathe mindfully twice a day");
        // Save sets the result intent that receiveResult then hands to the edit screen as if
        // Act_edit_goal_txt had returned it.
        txt.findViewById(R.id.edit_goal_txt_txt_save).performClick();
        // The result intent must hold the new text before the edit screen submits.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(txt).getResultIntent());
        idle();
        edit.findViewById(R.id.edit_goal_btn_submit).performClick();
        // Submit saves today's 80 and the new text and finishes the edit screen.
        assertTrue(edit.isFinishing());

        // The second goal is deleted with a long press.
        controller.pause().resume();
        list = goals.findViewById(R.id.goals_rview);
        row(list, 1).findViewById(R.id.item_goal_layout).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Read fresh from the database: one goal is left after the delete, and it has the new
        // text.
        ArrayList<Reflection> stored = new AppDatabase(goals).getAllGoals();
        assertEquals(1, stored.size());
        assertEquals("Breathe mindfully twice a day", stored.get(0).getContent());
        // One record at 80: today's update replaced the 40 instead of adding a second record.
        assertEquals(1, stored.get(0).getSuccesses().size());
        assertEquals(80, stored.get(0).getSuccesses().get(0).getPerc());

        // The history shows the updated goal: its name, one point at 80 today, one row.
        controller.pause().resume();
        shadowOf(goals).clickMenuItem(R.id.action_goals_graph);
        Act_goal_history history = Robolectric.buildActivity(Act_goal_history.class,
                shadowOf(goals).getNextStartedActivity()).setup().get();
        ViewPager pager = history.findViewById(R.id.goal_history_container);
        // One page in the pager, matching the one goal left.
        assertEquals(1, pager.getAdapter().getCount());
        idle();
        Fragment page = null;
        // The page is found among the added fragments as the one whose view holds the graph, since
        // the pager's manager may hold other fragments.
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && f.getView() != null && f.getView().findViewById(R.id.goal_graph_graph) != null) page = f;
        }
        assertEquals("Breathe mindfully twice a day",
                ((TextView) page.getView().findViewById(R.id.goal_graph_txt_goal)).getText().toString());
        LineDataSet points = ((LineChart) page.getView().findViewById(R.id.goal_graph_graph)).getData().getDataSetByIndex(0);
        assertEquals(1, points.getEntryCount());
        assertEquals(6f, points.getEntryForIndex(0).getX(), 0f);
        assertEquals(80f, points.getEntryForIndex(0).getY(), 0f);
        TableLayout rows = page.getView().findViewById(R.id.goal_graph_layout_details);
        // The last row of the details table shows today's 80%.
        assertEquals("80%", ((TextView) rows.getChildAt(rows.getChildCount() - 1)
                .findViewById(R.id.item_graph_txt_2)).getText().toString());
    }

    @Test
    public void aRecordFromLastYearIsNotShownInThisWeek() {
        ActivityController<Act_goals> controller = Robolectric.buildActivity(Act_goals.class).setup();
        Act_goals goals = controller.get();
        createGoal(goals, "Breathe mindfully each morning", 40);
        // The same goal also has a record from last year, three days before today's date.
        Calendar lastYear = Calendar.getInstance();
        // For example, from 10 March this gives 7 March of last year, a date that can fall in the
        // same week of the year as today.
        lastYear.add(Calendar.DAY_OF_MONTH, -3);
        lastYear.add(Calendar.YEAR, -1);
        AppDatabase db = new AppDatabase(goals);
        Reflection goal = db.getAllGoals().get(0);
        goal.getSuccesses().add(new CompletionRecord(lastYear.getTimeInMillis(), 70));
        // editGoal stores the added record with the goal.
        db.editGoal(goal);

        controller.pause().resume();
        shadowOf(goals).clickMenuItem(R.id.action_goals_graph);
        Act_goal_history history = Robolectric.buildActivity(Act_goal_history.class,
                shadowOf(goals).getNextStartedActivity()).setup().get();
        idle();
        int pages = 0;
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            // Every graph page must show a single point, today's 40, so the record from last year
            // is left out.
            if (f.isAdded() && f.getView() != null && f.getView().findViewById(R.id.goal_graph_graph) != null) {
                LineDataSet points = ((LineChart) f.getView().findViewById(R.id.goal_graph_graph)).getData().getDataSetByIndex(0);
                assertEquals(1, points.getEntryCount());
                assertEquals(40f, points.getEntryForIndex(0).getY(), 0f);
                pages++;
            }
        }
        // At least one page was found, so the checks above did run.
        assertTrue(pages > 0);
    }

    @Test
    public void aGoalSetFromTrainingMarksTheTask() {
        Context context = RuntimeEnvironment.getApplication();
        // Level 2 is set and saved, and its track task starts as not done.
        AppUtils.getSharedPreferencesEditor(context).putInt(Constants.PROPERTY_LEVEL, 2).commit();
        MindfulHelpers.saveNewLevel(context);
        assertFalse(new AppDatabase(context).getCurLevel(context).getTrack().isDone());

        // fromTraining marks the new goal as coming from the training plan.
        Intent intent = new Intent(context, Act_new_goal.class).putExtra("fromTraining", true);
        Act_new_goal newGoal = Robolectric.buildActivity(Act_new_goal.class, intent).setup().get();
        ((EditText) newGoal.findViewById(R.id.goal_name_edt)).setText("Sit quietly after lunch");
        newGoal.findViewById(R.id.new_goal_txt_next).performClick();
        idle();
        ((SeekBar) newGoal.findViewById(R.id.edit_goal_seekbar)).setProgress(10);
        newGoal.findViewById(R.id.create_goal_btn_submit).performClick();

        // Submitting must leave the current level's track as the set-goal task, now done.
        assertEquals(Constants.TRACK_SET_GOAL, new AppDatabase(context).getCurLevel(context).getTrack().getId());
        assertTrue(new AppDatabase(context).getCurLevel(context).getTrack().isDone());
    }

    @Test
    public void anEmptyGoalNameCannotGoOn() {
        Act_new_goal newGoal = Robolectric.buildActivity(Act_new_goal.class).setup().get();
        TextView next = newGoal.findViewById(R.id.new_goal_txt_next);
        // Next starts disabled, and text of spaces alone keeps it disabled, so a name made only of
        // spaces counts as empty.
        assertFalse(next.isEnabled());
        ((EditText) newGoal.findViewById(R.id.goal_name_edt)).setText("   ");
        assertFalse(next.isEnabled());
        next.performClick();
        idle();
        // Clicking the disabled Next changes nothing: no fragment is added to the back stack and
        // Next stays visible.
        assertEquals(0, newGoal.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void goalHistoryStartedWithoutExtrasCloses() {
        // With no extras, the history screen is already finishing by the end of setup.
        assertTrue(Robolectric.buildActivity(Act_goal_history.class).setup().get().isFinishing());
    }
}
