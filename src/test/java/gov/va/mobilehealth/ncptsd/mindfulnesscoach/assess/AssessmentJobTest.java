/*
 * Drives the assessment screens under Robolectric. answerAll clicks through the 19 questions and
 * returns the intent the assessment started. facetSums recomputes the expected per-facet totals
 * from questions.json, and texts gathers all text under a view for string checks. Each step reads
 * the next started intent from the shadow application and builds that activity from it. Queued
 * main-thread work is run with idle after clicks, so fragment swaps and started activities exist
 * before the next check. Stored results are read back from AppDatabase.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.assess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_assessment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_assessment_graph;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_assessment_history;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_assessment_no_history;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_assessment_results;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_assessment.AssessmentContainerFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_assessment.AssessmentGraphFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ReminderScheduler;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_it_means;
import model.MindfulnessRecord;

/** J13: take the mindfulness assessment twice; results, stored history and graph follow from the answers. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentJobTest {

    /**
     * Answer buttons in score order: answer value 1 picks index 0 and value 5 picks index 4,
     * because answerAll subtracts 1.
     */
    private static final int[] BUTTONS = {R.id.question_btn_never, R.id.question_btn_not_often,
            R.id.question_btn_sometimes, R.id.question_btn_often_true, R.id.question_btn_always_true};
    /** The facets in MindfulnessRecord's order, as questions.json names them. */
    private static final List<String> FACETS = Arrays.asList("being_obs", "acting_awareness",
            "not_judging_inner_inner_experience", "not_reacting_inner_experience");

    /**
     * Runs the tasks already queued on the main thread, such as the fragment change after a click,
     * without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call takes one recorded started intent off the queue; it returns null if nothing was
     * started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Answers the 19 questions of the assessment started by {@code start}; returns the results screen's intent. */
    private static Intent answerAll(Intent start, int[] answers) {
        // Checks that the intent handed in targets the assessment screen.
        assertEquals(Act_assessment.class.getName(), start.getComponent().getClassName());
        Act_assessment act = Robolectric.buildActivity(Act_assessment.class, start).setup().get();
        for (int q = 0; q < 19; q++) {
            Fragment question = act.getSupportFragmentManager().findFragmentById(R.id.assessment_container);
            // Whitespace in the label, line breaks included, is collapsed to single spaces before
            // the comparison.
            assertEquals("Question " + (q + 1) + " of 19",
                    ((TextView) act.findViewById(R.id.assessment_txt_question_number)).getText().toString().replaceAll("\\s+", " "));
            // Each answer is 1..5; for example, 3 clicks BUTTONS[2], the "sometimes" button.
            question.getView().findViewById(BUTTONS[answers[q] - 1]).performClick();
            idle();
        }
        // After the 19th answer the assessment finishes itself, and the intent it started is
        // returned as the results screen's.
        assertTrue(act.isFinishing());
        return nextStarted();
    }

    /** The four facet sums of the answers, by the facet questions.json gives each question. */
    private static int[] facetSums(int[] answers) throws Exception {
        // The expected sums are read from the asset rather than copied into the test, so they
        // follow any change to which facet a question belongs to.
        JSONArray questions = new JSONArray(AppUtils.readAssetsFile(RuntimeEnvironment.getApplication(), "questions.json"));
        int[] sums = new int[4];
        for (int q = 0; q < questions.length(); q++)
            sums[FACETS.indexOf(questions.getJSONObject(q).getString("facet"))] += answers[q];
        return sums;
    }

    /**
     * Depth-first walk: a TextView yields its text plus a newline, a ViewGroup joins its
     * children's results, and any other view yields an empty string.
     */
    private static String texts(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText().toString() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Puts the record's scores in FACETS order so the array can be compared with facetSums.
     */
    private static int[] scores(MindfulnessRecord r) {
        return new int[]{r.getBeing_observant(), r.getActing_awareness(),
                r.getNot_judging_inner_experience(), r.getNot_reacting_inner_experience()};
    }

    @Test
    public void answeringTwiceStoresTwoResultsAndGraphsThem() throws Exception {
        int[] first = new int[19], second = new int[19];
        // The answers alternate by question. Because 10 of the 19 indexes are even, the first pass
        // totals 10*1 + 9*2 = 28 and the second totals 10*5 + 9*4 = 86.
        for (int q = 0; q < 19; q++) {
            first[q] = 1 + q % 2;       // never / not often true
            second[q] = 5 - q % 2;      // very often / often true
        }

        // No result yet: the intro screen starts the assessment.
        Act_assessment_no_history intro = Robolectric.buildActivity(Act_assessment_no_history.class).setup().get();
        assertTrue(texts(intro.findViewById(R.id.assessment_no_history_layout)).contains("19 statements"));
        intro.findViewById(R.id.assessment_no_history_btn_take_assessment).performClick();
        // The intent started by the intro's button is the one handed to answerAll.
        Intent results1 = answerAll(nextStarted(), first);

        int total1 = Arrays.stream(first).sum();
        // The "points" extra is the plain sum of all 19 answers; -1 would mean the extra is
        // missing.
        assertEquals(total1, results1.getIntExtra("points", -1));
        Act_assessment_results res1 = Robolectric.buildActivity(Act_assessment_results.class, results1).setup().get();
        idle();
        String observant1 = texts(res1.findViewById(R.id.assessment_results_layout_being_observant));
        assertTrue(observant1, observant1.contains("lower range") && observant1.contains("first result"));
        res1.findViewById(R.id.assessment_results_txt_done).performClick();
        assertTrue(intro.isFinishing());
        // Moves the main looper's clock forward one minute and runs any tasks posted with a delay
        // up to that time, before the second pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        // Now there is a history: its button starts the assessment again.
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        // Confirms the first pass stored a result before the history screen is opened.
        assertTrue(db.hasAtLeastAMastery());
        Act_assessment_history history = Robolectric.buildActivity(Act_assessment_history.class).setup().get();
        history.findViewById(R.id.assessment_history_btn_taske_assessment).performClick();
        Intent results2 = answerAll(nextStarted(), second);
        Act_assessment_results res2 = Robolectric.buildActivity(Act_assessment_results.class, results2).setup().get();
        idle();
        String observant2 = texts(res2.findViewById(R.id.assessment_results_layout_being_observant));
        // With higher answers this time, the text reports both the higher range and a rise from
        // the earlier result.
        assertTrue(observant2, observant2.contains("higher range") && observant2.contains("gone up"));

        // Two rows, each the facet sums of its answers.
        ArrayList<MindfulnessRecord> rows = db.getAllMasteries();
        // The rows are sorted by date here, so the checks do not depend on the order
        // getAllMasteries returns.
        rows.sort((a, b) -> Long.compare(a.getDate(), b.getDate()));
        assertEquals(2, rows.size());
        assertEquals(Arrays.toString(facetSums(first)), Arrays.toString(scores(rows.get(0))));
        assertEquals(Arrays.toString(facetSums(second)), Arrays.toString(scores(rows.get(1))));

        // The graph, current week: one point a day, the latest result of the day, on each facet's page.
        shadowOf(history).clickMenuItem(R.id.action_assessment_graph);
        Intent graphIntent = nextStarted();
        assertEquals(Act_assessment_graph.class.getName(), graphIntent.getComponent().getClassName());
        Act_assessment_graph graph = Robolectric.buildActivity(Act_assessment_graph.class, graphIntent).setup().get();
        idle();
        Fragment container = graph.getSupportFragmentManager().findFragmentById(R.id.assessment_graph_container);
        assertTrue(container instanceof AssessmentContainerFragment);
        int[] expected = facetSums(second);
        int pages = 0;
        for (Fragment page : container.getChildFragmentManager().getFragments()) {
            // The "subscore" argument indexes expected, so the page numbering must follow FACETS'
            // order.
            int facet = page.getArguments().getInt("subscore");
            LineChart chart = page.getView().findViewById(R.id.frag_assessment_graph_graph);
            LineDataSet points = chart.getData().getDataSetByIndex(0);
            // Two results were stored today, yet only one entry is drawn.
            assertEquals(1, points.getEntryCount());
            assertEquals(6f, points.getEntryForIndex(0).getX(), 0f);   // today is the week's last slot
            assertEquals(expected[facet], points.getEntryForIndex(0).getY(), 0f);
            TableLayout rowsShown = page.getView().findViewById(R.id.frag_assessment_graph_layout_details);
            // The details table holds one row, matching the single point.
            assertEquals(1, rowsShown.getChildCount());
            assertTrue(texts(rowsShown).contains(Integer.toString(expected[facet])));
            assertTrue(page instanceof AssessmentGraphFragment);
            pages++;
        }
        assertTrue(pages >= 2);   // the page shown and its neighbour
    }

    @Test
    public void turningTheResultsScreenKeepsOneStoredResult() {
        int[] answers = new int[19];
        Arrays.fill(answers, 3);
        // Started directly, without the intro screen, since answerAll only needs an intent aimed
        // at Act_assessment.
        Intent results = answerAll(new Intent(RuntimeEnvironment.getApplication(), Act_assessment.class), answers);
        ActivityController<Act_assessment_results> controller = Robolectric.buildActivity(Act_assessment_results.class, results).setup();
        idle();
        // recreate mimics a configuration change such as rotation. The count of one that follows
        // shows the results screen does not store the result again when it is rebuilt.
        controller.recreate();
        idle();

        assertEquals(1, new AppDatabase(RuntimeEnvironment.getApplication()).getAllMasteries().size());
        String observant = texts(controller.get().findViewById(R.id.assessment_results_layout_being_observant));
        assertTrue(observant, observant.contains("first result"));
    }

    @Test
    public void aResultFromLastYearIsNotGraphedInThisWeek() {
        Calendar lastYear = Calendar.getInstance();
        // Three days back and then one year back, so the date differs from this week's days mainly
        // by its year.
        lastYear.add(Calendar.DAY_OF_MONTH, -3);
        lastYear.add(Calendar.YEAR, -1);
        new AppDatabase(RuntimeEnvironment.getApplication()).addMindfulnessMastery(
                new MindfulnessRecord(lastYear.getTimeInMillis(), 12, 15, 15, 15));

        Act_assessment_graph graph = Robolectric.buildActivity(Act_assessment_graph.class).setup().get();
        idle();
        Fragment container = graph.getSupportFragmentManager().findFragmentById(R.id.assessment_graph_container);
        int pages = 0;
        for (Fragment page : container.getChildFragmentManager().getFragments()) {
            // With nothing to plot, the chart's data stays null rather than becoming an empty set.
            assertNull(((LineChart) page.getView().findViewById(R.id.frag_assessment_graph_graph)).getData());
            assertEquals(0, ((TableLayout) page.getView().findViewById(R.id.frag_assessment_graph_layout_details)).getChildCount());
            pages++;
        }
        // Fails if no pages exist, so the loop above cannot pass without checking anything.
        assertTrue(pages > 0);
    }

    @Test
    public void aMonthlyReminderOnTheFirstOpensItsDayPickerOnTheFirst() {
        Context app = RuntimeEnvironment.getApplication();
        // The first of next month, so the stored reminder time lies in the future.
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, 1);
        first.set(Calendar.DAY_OF_MONTH, 1);
        AppUtils.getSharedPreferencesEditor(app).putString("mastery_frequency", "monthly")
                .putBoolean("reminder_mastery", true).commit();
        // The reminder time is stored under the same key the history screen reads.
        ReminderScheduler.setTimeReminder(app, "mastery_check_time", first.getTimeInMillis());

        Act_assessment_history history = Robolectric.buildActivity(Act_assessment_history.class).setup().get();
        history.findViewById(R.id.assessment_history_reminder_day).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker opens on the day of month taken from the stored reminder.
        assertEquals("1", ((TextView) picker.findViewById(R.id.number_picker_txt)).getText().toString());
        // The 1st is offered too, first in the list.
        picker.findViewById(R.id.number_picker_layout).performClick();
        idle();
        // The day list is a popup window whose content view is a ListView; its first item must be
        // day 1.
        ListView days = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("1", ((MenuItem) days.getAdapter().getItem(0)).getTitle().toString());

        // Confirming keeps the reminder on the 1st.
        picker.findViewById(R.id.number_picker_txt_confirm).performClick();
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(ReminderScheduler.getTimeReminder(app, "mastery_check_time"));
        // After confirming, only the day of month of the stored time is checked.
        assertEquals(1, stored.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void resultScreensStartedWithoutExtrasClose() {
        // Without extras, each screen finishes during setup.
        assertTrue(Robolectric.buildActivity(Act_assessment_results.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(Act_it_means.class).setup().get().isFinishing());
    }
}
