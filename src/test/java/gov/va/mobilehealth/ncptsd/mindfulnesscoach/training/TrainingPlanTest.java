/*
 * Robolectric tests of the training plan on the first tab of Act_tabs. Task rows must open their
 * screens with fromTraining set, and finished levels must advance through the feedback screen.
 * Level 15 must reload itself with every task undone, and
 * MindfulHelpers.openMindfulnessTrainingTask must route each kind of task. Level and done state
 * lives in preferences and AppDatabase, shared by every screen. Tests therefore set it directly
 * with saveNewLevel and setDoneThing where running a whole screen is not needed. Resuming or
 * reopening the tabs activity is the point where a completed level is detected and the feedback
 * screen is started.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_assessment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_assessment_results;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_mindfulness_training_feedback;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_subtopic;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_subtopic_myth;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_tabs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals.Act_goals;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals.Act_new_goal;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_seated_practice.Act_s_p_settings;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_generic_tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_redo_training;
import model.LearnData;
import model.Lesson;
import model.LevelItem;
import model.QuizAnswer;
import model.Tool;

@RunWith(RobolectricTestRunner.class)
public class TrainingPlanTest {

    /**
     * Each test gets a new instance and so reads the application afresh from Robolectric.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void doingTheTasksOfLevelOneShowsTheFeedbackThenLevelTwo() {
        // The end of the first-run tutorial stores level 1.
        MindfulHelpers.saveNewLevel(app);

        ActivityController<Act_tabs> tabs = openTrainingTab();
        assertEquals("Level 1", text(tabs.get(), R.id.mindfulness_training_txt_level));

        // Reading the subtopic to its end marks it done.
        Intent read = clickTask(tabs.get(), "Read: What Is Mindfulness?", Act_subtopic.class);
        // The subtopic is built from the recorded intent and closed with back, which marks the
        // reading done.
        Robolectric.buildActivity(Act_subtopic.class, read).setup().get().onBackPressed();

        // The assessment: its results screen marks the task when closed.
        Intent assess = clickTask(tabs.get(), "Take the mindfulness assessment", Act_assessment.class);
        // 19 answers of 3 points each give 19 x 3 = 57, the "points" extra passed alongside them.
        ArrayList<QuizAnswer> answers = new ArrayList<>();
        for (int q = 0; q < 19; q++)
            answers.add(new QuizAnswer(q, 3));
        Act_assessment_results results = Robolectric.buildActivity(Act_assessment_results.class,
                new Intent(app, Act_assessment_results.class).putExtra("points", 57)
                        .putExtra("q_points", answers)
                        .putExtra("fromTraining", assess.getBooleanExtra("fromTraining", false)))
                .setup().get();
        // Done on the results screen marks the assessment task, since the fromTraining flag from
        // the task's intent was passed on.
        results.findViewById(R.id.assessment_results_txt_done).performClick();

        // The seated practice opens its settings screen from training; the timer marks 1000
        // when the practice ends.
        Intent sit = clickTask(tabs.get(), "Practice: Seated Practice", Act_s_p_settings.class);
        // From training, the seated practice settings open at 5 minutes.
        assertEquals(5, sit.getIntExtra("minutes", -1));
        // The practice is marked done directly with id 1000 instead of running the timer.
        MindfulHelpers.setDoneThing(app, 1000);
        ShadowLooper.idleMainLooper();

        // Back on the training tab the finished level advances and the feedback opens.
        tabs.pause().resume();
        Intent next = shadowOf(tabs.get()).getNextStartedActivity();
        assertEquals(Act_mindfulness_training_feedback.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("new_level", -1));
        assertFalse(next.getBooleanExtra("ended_program", true));
        assertTrue(tabs.get().isFinishing());

        Act_mindfulness_training_feedback feedback =
                Robolectric.buildActivity(Act_mindfulness_training_feedback.class, next).setup().get();
        // allText gathers every TextView under the content layout, so the check finds the phrase
        // wherever it is shown.
        ViewGroup content = feedback.findViewById(R.id.mindfulness_training_feedback_layout_content);
        assertTrue(allText(content).contains("You finished Level 1"));
        feedback.findViewById(R.id.mindfulness_training_feedback_btn_continue).performClick();
        assertTrue(feedback.isFinishing());

        // A newly opened tabs activity shows Level 2, whose list includes a goal task.
        ActivityController<Act_tabs> again = openTrainingTab();
        assertEquals("Level 2", text(again.get(), R.id.mindfulness_training_txt_level));
        assertTrue(allText(laidOutList(again.get())).contains("Set a goal"));
        assertEquals(2, MindfulHelpers.getCurLevel(app));
    }

    @Test
    public void finishingLevelFifteenStartsItAgainWithNoTaskDone() {
        // Level 15 is written to the "mindfulness_level" preference before saveNewLevel is called,
        // and then every practice and the track are marked done.
        AppUtils.getSharedPreferencesEditor(app).putInt("mindfulness_level", 15).commit();
        MindfulHelpers.saveNewLevel(app);
        Lesson level = new AppDatabase(app).getCurLevel(app);
        for (LevelItem task : level.getPractices())
            MindfulHelpers.setDoneThing(app, task.getId());
        MindfulHelpers.setDoneThing(app, level.getTrack().getId());

        ActivityController<Act_tabs> tabs = openTrainingTab();
        // Opening the tabs detects the finished level 15, but the level stays at 15 and the
        // feedback receives reload_level_15 instead of a new level.
        Intent next = shadowOf(tabs.get()).getNextStartedActivity();
        assertEquals(Act_mindfulness_training_feedback.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("reload_level_15", false));
        assertEquals(15, MindfulHelpers.getCurLevel(app));

        // Only setting up the feedback screen is enough to set done_level15 and reset the level's
        // tasks.
        Robolectric.buildActivity(Act_mindfulness_training_feedback.class, next).setup();
        assertTrue(AppUtils.getSharedPreferences(app).getBoolean("done_level15", false));

        Lesson reloaded = new AppDatabase(app).getCurLevel(app);
        assertEquals(15, reloaded.getNumber());
        assertFalse(reloaded.getTrack().isDone());
        for (LevelItem task : reloaded.getPractices())
            assertFalse(task.isDone());
        // After the reload, the level title reads Ongoing Practice instead of a number.
        assertEquals("Ongoing Practice", text(openTrainingTab().get(), R.id.mindfulness_training_txt_level));
    }

    @Test
    public void eachKindOfTaskOpensItsScreen() {
        // A plain Activity is enough as the starting point for openMindfulnessTrainingTask.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // A learn subtopic that holds myths opens the myths screen.
        MindfulHelpers.openMindfulnessTrainingTask(act, 3,
                new LevelItem(202, 0, "Myths", "build_expertise/getting_started.json", false), true);
        Intent myths = shadowOf(act).getNextStartedActivity();
        assertEquals(Act_subtopic_myth.class.getName(), myths.getComponent().getClassName());
        assertEquals(202, ((LearnData) myths.getSerializableExtra("data")).getId());
        // Another tool opens its tool screen; the goal tasks open the new goal and the goals list.
        MindfulHelpers.openMindfulnessTrainingTask(act, 4, new LevelItem(1005, 1, "Listen", null, false), true);
        Intent tool = shadowOf(act).getNextStartedActivity();
        assertEquals(Act_generic_tool.class.getName(), tool.getComponent().getClassName());
        assertEquals(1005, ((Tool) tool.getSerializableExtra("tool")).getId());
        MindfulHelpers.openMindfulnessTrainingTask(act, 2, new LevelItem(2001, 2, "Set", null, false), false);
        Intent newGoal = shadowOf(act).getNextStartedActivity();
        assertEquals(Act_new_goal.class.getName(), newGoal.getComponent().getClassName());
        assertFalse(newGoal.getBooleanExtra("fromTraining", true));
        MindfulHelpers.openMindfulnessTrainingTask(act, 6, new LevelItem(2002, 2, "Update", null, false), true);
        assertEquals(Act_goals.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    private ActivityController<Act_tabs> openTrainingTab() {
        // The cur_tab extra of 0 opens the training tab; the looper is drained so the task list is
        // filled.
        ActivityController<Act_tabs> tabs = Robolectric.buildActivity(Act_tabs.class,
                new Intent(app, Act_tabs.class).putExtra("cur_tab", 0)).setup();
        ShadowLooper.idleMainLooper();
        return tabs;
    }

    /**
     * Clicks the task row with this title and returns the screen it starts.
     */
    private Intent clickTask(Act_tabs tabs, String title, Class<? extends Activity> expected) {
        // Matches rows by exact title among visible task layouts; the loop does not stop early, so
        // if titles repeat, the last visible match is clicked.
        RecyclerView list = laidOutList(tabs);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i).findViewById(R.id.item_training_task_layout);
            TextView name = list.getChildAt(i).findViewById(R.id.item_training_task_txt);
            if (r.getVisibility() == View.VISIBLE && title.contentEquals(name.getText()))
                row = r;
        }
        // A missing row fails with the title as the message.
        assertNotNull(title, row);
        row.performClick();
        Intent started = shadowOf(tabs).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // Every task opened from the training list must carry fromTraining true.
        assertTrue(started.getBooleanExtra("fromTraining", false));
        return started;
    }

    /**
     * Measures and lays out the task list at a fixed 1080 by 4000 so that its rows exist as child
     * views.
     */
    private static RecyclerView laidOutList(Act_tabs tabs) {
        RecyclerView list = tabs.findViewById(R.id.mindfulness_training_rview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Walks the view tree depth first and joins each TextView's text, each followed by a newline;
     * other leaf views add nothing.
     */
    private static String allText(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(allText(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void feedbackAndRedoStartedWithoutExtrasClose() {
        // Without extras, both screens finish during setup.
        assertTrue(Robolectric.buildActivity(Act_mindfulness_training_feedback.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(Act_redo_training.class).setup().get().isFinishing());
    }
}
