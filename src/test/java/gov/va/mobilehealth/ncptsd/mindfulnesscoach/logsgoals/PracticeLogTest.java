/*
 * Robolectric tests that drive the practice-log screens through their own UI instead of writing to
 * the database directly. The list starts the exercise picker, the picker starts the entry form,
 * and each next activity is built by hand from the intent the previous one started. The helpers
 * share the main looper and a fixed 1080x1920 layout, so RecyclerView rows exist before they are
 * clicked. Each test checks the form's toast, dialog or finishing state, then reads the result
 * back through AppDatabase, the list rows or the week graph fragment.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.logsgoals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs.Act_create_practice_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs.Act_practice_logs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs.Act_practice_logs_graphs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs.Act_select_exercise;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.pickers.DatePickerDialog2;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import model.ExerciseLog;

/** J11: practice logs are added, edited, deleted, listed and graphed. */
@RunWith(RobolectricTestRunner.class)
public class PracticeLogTest {

    /**
     * Runs every task queued on the main looper, so posted work such as dialog callbacks and
     * fragment transactions has finished before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays out at an exact 1080x1920; a RecyclerView creates no child rows until it
     * has been laid out, so getChildAt would return null without this step.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /**
     * Child index matches adapter position only while the list sits scrolled to the top, which
     * holds for the freshly laid-out lists used here.
     */
    private static View row(RecyclerView list, int i) {
        layout(list);
        return list.getChildAt(i);
    }

    /** "New entry", the first exercise of the list, then the form for it. */
    private static Act_create_practice_log newEntry(Act_practice_logs logs) {
        // Robolectric records started activities but does not launch them, so each step of add,
        // pick exercise and fill form is built from the recorded intent.
        logs.findViewById(R.id.practice_logs_btn_add).performClick();
        Act_select_exercise select = Robolectric.buildActivity(Act_select_exercise.class,
                shadowOf(logs).getNextStartedActivity()).setup().get();
        // The click goes to the row's text view, which is the view these tests click to choose an
        // exercise.
        row(select.findViewById(R.id.select_exercise_rview), 0).findViewById(R.id.item_exercise_txt).performClick();
        return Robolectric.buildActivity(Act_create_practice_log.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicking a log row opens the form for that existing log; position 0 is the newest log.
     */
    private static Act_create_practice_log open(Act_practice_logs logs, int position) {
        row(logs.findViewById(R.id.practice_logs_rview), position).findViewById(R.id.item_practice_log_layout).performClick();
        return Robolectric.buildActivity(Act_create_practice_log.class,
                shadowOf(logs).getNextStartedActivity()).setup().get();
    }

    @Test
    public void addEditDeleteThenListAndWeekGraph() {
        // setup() runs create, start and resume; with an empty database the no-logs view is
        // visible.
        ActivityController<Act_practice_logs> controller = Robolectric.buildActivity(Act_practice_logs.class).setup();
        Act_practice_logs logs = controller.get();
        assertEquals(View.VISIBLE, logs.findViewById(R.id.practice_logs_no_logs).getVisibility());

        // A log today, with the exercise's own duration.
        Act_create_practice_log form = newEntry(logs);
        // clickMenuItem sends the save item through the form's options-menu handling, just as a
        // tap on the toolbar would.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(form.getString(R.string.log_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        // A log two days ago: the date is set through the date picker.
        Calendar twoDaysAgo = Calendar.getInstance();
        // Calendar.add rolls across month and year boundaries, so this is always exactly two
        // calendar days back.
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        form = newEntry(logs);
        pickDate(form, twoDaysAgo);
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertTrue(form.isFinishing());

        // The list is read only after pausing and resuming its controller, which gives the
        // activity a new resume pass after the two saves.
        controller.pause().resume();
        RecyclerView list = logs.findViewById(R.id.practice_logs_rview);
        assertEquals(2, list.getAdapter().getItemCount());

        // Newest first: the older log is the second row. Its duration becomes 25 minutes.
        form = open(logs, 1);
        // Hour 0 and minute 25 give a total of 25 minutes, the value later read back as
        // getDuration() == 25.
        form.findViewById(R.id.create_mindfulness_layout_duration).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.duration_picker_picker_hour)).setValue(0);
        ((NumberPicker) picker.findViewById(R.id.duration_picker_picker_minute)).setValue(25);
        picker.findViewById(R.id.duration_picker_txt_confirm).performClick();
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(form.getString(R.string.log_edited), ShadowToast.getTextOfLatestToast());

        // Today's log is deleted after confirming.
        controller.pause().resume();
        form = open(logs, 0);
        form.findViewById(R.id.create_mindfulness_btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the confirm button run before the toast text is read.
        idle();
        assertEquals(form.getString(R.string.log_deleted), ShadowToast.getTextOfLatestToast());

        // The database is read directly: of the two logs only the edited one is left.
        ArrayList<ExerciseLog> stored = new AppDatabase(logs).getAllLogs();
        assertEquals(1, stored.size());
        assertEquals(25, stored.get(0).getDuration());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(stored.get(0).getDate());
        // Only the day of the year is compared here; the second test checks that the year is kept
        // as well.
        assertEquals(twoDaysAgo.get(Calendar.DAY_OF_YEAR), day.get(Calendar.DAY_OF_YEAR));

        controller.pause().resume();
        list = logs.findViewById(R.id.practice_logs_rview);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView time = row(list, 0).findViewById(R.id.item_practice_log_txt_time);
        // The expected text comes from the same CommonUtils formatter, so the check does not
        // depend on how minutes are worded.
        assertEquals(CommonUtils.getDurationFromMinutes(logs, 25), time.getText().toString());

        // The week graph: one point, 25 minutes in the slot of two days ago (today is slot 6),
        // and one row under the chart.
        Fragment week = weekGraph(logs);
        // Slot numbers count back from today in slot 6, so two days ago is 6 - 2 = 4, which gives
        // x = 4 and y = 25.
        LineChart chart = week.getView().findViewById(R.id.practice_log_graph_graph);
        LineDataSet points = chart.getData().getDataSetByIndex(0);
        assertEquals(1, points.getEntryCount());
        assertEquals(4f, points.getEntryForIndex(0).getX(), 0f);
        assertEquals(25f, points.getEntryForIndex(0).getY(), 0f);
        TableLayout rows = week.getView().findViewById(R.id.practice_log_graph_layout_details);
        // The last table row is the only day row; row 0 holds the column titles.
        TextView minutes = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.item_graph_txt_2);
        assertEquals(CommonUtils.getDurationFromMinutes(logs, 25), minutes.getText().toString());
        assertEquals(2, rows.getChildCount()); // the column titles and one day
    }

    /** Opens the graphs from the logs' menu and returns the week page. */
    private static Fragment weekGraph(Act_practice_logs logs) {
        // Opens the graphs through the menu item, then builds the graphs activity from the intent
        // it started.
        shadowOf(logs).clickMenuItem(R.id.action_logs_graph);
        Act_practice_logs_graphs graphs = Robolectric.buildActivity(Act_practice_logs_graphs.class,
                shadowOf(logs).getNextStartedActivity()).setup().get();
        ViewPager pager = graphs.findViewById(R.id.practice_logs_graphs_container);
        // The ViewPager creates its page fragments only once it is laid out and the looper has
        // run, so both steps come before the lookup.
        layout(pager);
        idle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; position 0
        // is the week page.
        return graphs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
    }

    private static void pickDate(Act_create_practice_log form, Calendar day) {
        form.findViewById(R.id.create_mindfulness_layout_date).performClick();
        // The date row opens a platform DatePickerDialog, so the cast and updateDate apply.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based like Calendar.MONTH, so the calendar fields pass
        // through unchanged.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button delivers the picked date to the form; idle lets that callback
        // finish.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aDateInThePreviousYearKeepsItsYearAndStaysOutOfThisWeek() {
        ActivityController<Act_practice_logs> controller = Robolectric.buildActivity(Act_practice_logs.class).setup();
        Act_practice_logs logs = controller.get();
        // Three days back and then one year back gives a date one year before a day already past,
        // so it cannot fall in this week.
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.DAY_OF_MONTH, -3);
        lastYear.add(Calendar.YEAR, -1);
        Act_create_practice_log form = newEntry(logs);
        pickDate(form, lastYear);
        // The row TalkBack reads names the picked date.
        assertTrue(form.findViewById(R.id.create_mindfulness_layout_date).getContentDescription().toString()
                .contains(Constants.labels_months[lastYear.get(Calendar.MONTH)] + " "
                        + String.format("%02d", lastYear.get(Calendar.DAY_OF_MONTH))));
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertTrue(form.isFinishing());

        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(new AppDatabase(logs).getAllLogs().get(0).getDate());
        assertEquals(lastYear.get(Calendar.YEAR), stored.get(Calendar.YEAR));

        // Last year's log falls on none of this week's days: no point, no row under the chart.
        controller.pause().resume();
        Fragment week = weekGraph(logs);
        // With no point at all the chart holds no data, and the table keeps only its title row.
        assertNull(((LineChart) week.getView().findViewById(R.id.practice_log_graph_graph)).getData());
        assertEquals(1, ((TableLayout) week.getView().findViewById(R.id.practice_log_graph_layout_details)).getChildCount());
    }

    /** The list of the popup menu shown last. */
    private static ListView popupList() {
        // Idles first so the popup has been shown, then takes its content view, which the picker
        // fills as a ListView.
        idle();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void theTalkBackDatePickerOffersNoDateAfterItsMaximum() {
        Act_practice_logs logs = Robolectric.buildActivity(Act_practice_logs.class).setup().get();
        // The range runs from January 10 to June 15 of the current year; the picker opens on March
        // 1.
        Calendar min = Calendar.getInstance();
        min.set(Calendar.DAY_OF_MONTH, 10);
        min.set(Calendar.MONTH, Calendar.JANUARY);
        Calendar max = Calendar.getInstance();
        max.set(Calendar.DAY_OF_MONTH, 15);
        max.set(Calendar.MONTH, Calendar.JUNE);
        DatePickerDialog2 picker = new DatePickerDialog2(logs);
        picker.initialize("Date", Calendar.MARCH, 1, min.getTimeInMillis(), max.getTimeInMillis(), (month, day) -> { });
        picker.show();

        // January to June, then June offers the 1st to the 15th.
        picker.findViewById(R.id.date_picker_month_layout).performClick();
        ListView months = popupList();
        // January to June is six months; item position 5 is June.
        assertEquals(6, months.getAdapter().getCount());
        months.performItemClick(null, 5, 5);
        picker.findViewById(R.id.date_picker_day_layout).performClick();
        // June stops at the 15th, the maximum's day, so 15 days are offered.
        assertEquals(15, popupList().getAdapter().getCount());
    }

    @Test
    public void logsOnDaysInARowShowTheStreakBeforeClosing() {
        Act_practice_logs logs = Robolectric.buildActivity(Act_practice_logs.class).setup().get();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A log yesterday and a log today are two days in a row.
        Act_create_practice_log form = newEntry(logs);
        pickDate(form, yesterday);
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertTrue(form.isFinishing());

        form = newEntry(logs);
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(2, new AppDatabase(form).getAllLogs().size());
        // The form stays open while the streak dialog is shown; only confirming the dialog
        // finishes it.
        assertTrue(!form.isFinishing());
        AlertDialog streak = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) streak.findViewById(android.R.id.message)).getText().toString()
                .contains(" 2 " + form.getString(R.string.days_in_a_row_streak)));
        streak.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void savingWithoutADurationShowsTheMessageAndStoresNothing() {
        // The intent names the form's class explicitly and carries only an exercise name, so the
        // form has no duration to save.
        Intent intent = new Intent().putExtra("exercise_name", "Body scan");
        Act_create_practice_log form = Robolectric.buildActivity(Act_create_practice_log.class,
                intent.setClassName("gov.va.mobilehealth.ncptsd.mindfulnesscoach", Act_create_practice_log.class.getName())).setup().get();
        shadowOf(form).clickMenuItem(R.id.action_save);

        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.please_select_duration_to_save),
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        assertTrue(!form.isFinishing());
        // The refused save writes nothing to the database.
        assertEquals(0, new AppDatabase(form).getAllLogs().size());
    }
}
