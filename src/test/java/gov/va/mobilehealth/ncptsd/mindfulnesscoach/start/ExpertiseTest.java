/*
 * Robolectric tests for the learning content. Act_tabs, opened on the expertise section, puts a
 * LearnFragment in its container; its rows open Act_subtopic or Act_subtopic_myth, and web links
 * open Act_webview. The helpers find a row by its title, search a view tree for exact text, and
 * build the activity a click started. The other tests check that only a subtopic opened from
 * training marks its task done, how link layout fields from JSON content are applied, and that
 * these activities close when started without extras.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_subtopic;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_subtopic_myth;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_tabs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_webview;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import learn.LearnFragment;
import model.LearnData;

/** J14: a topic lists its subtopics; a web link opens Act_webview; the myths page moves on. */
@RunWith(RobolectricTestRunner.class)
public class ExpertiseTest {

    /**
     * Runs every task queued on the main looper, so fragment changes and posted work are done
     * before assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the subtopic row with this title in the topic page on top of Act_tabs. */
    private static void openSubtopic(Act_tabs tabs, String title) {
        // Only rows that fit in the 480x2000 layout exist as children, so a title further down the
        // list ends in the AssertionError below.
        RecyclerView list = tabs.findViewById(R.id.learn_rview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches the whole title exactly; a partial match does not count.
            if (((TextView) row.findViewById(R.id.item_learn_txt)).getText().toString().equals(title)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no subtopic " + title);
    }

    /**
     * Searches depth-first, checking a view before its children, and returns the first TextView
     * whose text equals the given text, or null when none does.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Checks that the click started the expected class, then builds that activity from the
        // same intent and idles.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T act = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return act;
    }

    @Test
    public void topicSubtopicWebLinkAndMyths() {
        // The cur_tab extra opens Act_tabs on the expertise section.
        Intent intent = new Intent().putExtra("cur_tab", Act_tabs.SECTION_EXPERTISE);
        Act_tabs tabs = Robolectric.buildActivity(Act_tabs.class, intent).setup().get();
        idle();

        tabs.findViewById(R.id.expertise_learn_mindfulness).performClick();
        idle();
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof LearnFragment);
        assertEquals(tabs.getString(R.string.learn), tabs.getSupportActionBar().getTitle());

        openSubtopic(tabs, "Where Mindfulness Comes From");
        Act_subtopic subtopic = follow(tabs, Act_subtopic.class);
        View link = findText(subtopic.findViewById(R.id.subtopic_layout_content), "Read more about mindfulness");
        assertNotNull(link);
        link.performClick();
        Act_webview web = follow(subtopic, Act_webview.class);
        // The web view loads the link's address, and the link text becomes the screen title.
        assertEquals("https://en.wikipedia.org/wiki/Mindfulness",
                shadowOf((WebView) web.findViewById(R.id.webview_web)).getLastLoadedUrl());
        assertEquals("Read more about mindfulness", web.getSupportActionBar().getTitle());

        // Back to the topics, then the myths of Getting Started.
        tabs.onBackPressed();
        idle();
        tabs.findViewById(R.id.expertise_gettings_started).performClick();
        idle();
        openSubtopic(tabs, "Mindfulness Practice Myths");
        Act_subtopic_myth myths = follow(tabs, Act_subtopic_myth.class);
        TextView myth = myths.findViewById(R.id.subtopic_myths_txt_myth);
        assertEquals("Mindfulness means emptying your mind.", myth.getText().toString());
        // See another moves to the next myth in order, so the second myth follows the first.
        myths.findViewById(R.id.subtopic_myths_btn_see_another).performClick();
        assertEquals("You have to sit still for a long time.", myth.getText().toString());
    }

    @Test
    public void onlyASubtopicOpenedFromTrainingMarksItsTaskDone() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Recording a level first gives getCurLevel a level whose first build task is reading 101.
        MindfulHelpers.saveNewLevel(ctx);
        LearnData reading = ContentRepository.getLearnData(ctx, 101);

        Act_subtopic plain = Robolectric.buildActivity(Act_subtopic.class,
                new Intent().putExtra("data", reading)).setup().get();
        // Opened without fromTraining, back finishes at once and leaves the task undone.
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        assertFalse(new AppDatabase(ctx).getCurLevel(ctx).getBuilds().get(0).isDone());

        Act_subtopic fromTraining = Robolectric.buildActivity(Act_subtopic.class,
                new Intent().putExtra("data", reading).putExtra("fromTraining", true)).setup().get();
        // From training, back marks the task done at once, but the activity finishes only after a
        // delay; idling 300 ms lets that delayed finish run.
        fromTraining.onBackPressed();
        assertTrue(new AppDatabase(ctx).getCurLevel(ctx).getBuilds().get(0).isDone());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(fromTraining.isFinishing());
    }

    @Test
    public void aFullWidthOrAlignedLinkLeavesTheNextLinksAsGiven() {
        // The first link asks for full width and the second for a gravity; the third has neither
        // and must keep defaults, which shows the earlier settings do not carry over.
        String content = "[{\"type\": \"link_web\", \"content\": \"Wide\", \"link\": \"https://example.org/a\", \"full\": true},"
                + " {\"type\": \"link_web\", \"content\": \"Right\", \"link\": \"https://example.org/b\", \"gravity\": 1},"
                + " {\"type\": \"link_web\", \"content\": \"Plain\", \"link\": \"https://example.org/c\"}]";
        Act_subtopic subtopic = Robolectric.buildActivity(Act_subtopic.class,
                new Intent().putExtra("data", new LearnData(802, "Links", content))).setup().get();
        View page = subtopic.findViewById(R.id.subtopic_layout_content);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, findText(page, "Wide").getLayoutParams().width);
        LinearLayout.LayoutParams right = (LinearLayout.LayoutParams) findText(page, "Right").getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, right.width);
        assertEquals(Gravity.RIGHT, right.gravity);
        LinearLayout.LayoutParams plain = (LinearLayout.LayoutParams) findText(page, "Plain").getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, plain.width);
        // -1 is the default gravity of LinearLayout.LayoutParams, meaning none was set.
        assertEquals(-1, plain.gravity);
    }

    @Test
    public void aSubtopicOrMythStartedWithoutExtrasCloses() {
        // Started without its data extra, each activity finishes during setup.
        assertTrue(Robolectric.buildActivity(Act_subtopic.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(Act_subtopic_myth.class).setup().get().isFinishing());
    }
}
