/*
 * Robolectric tests that drive the Practice tab of Act_tabs and the tool screen Act_generic_tool
 * through their views, as a user would. Robolectric only records the intent a click starts, so
 * each test takes it from the shadow activity and builds the next screen from it. After any step
 * that posts work, the test drains the main looper with idle(). Rows are read through list(),
 * which measures and lays out a RecyclerView so that it has child views. Favourite state is stored
 * in AppDatabase, so a star tapped on the tool screen shows up in the Favorites list of a tabs
 * activity that is still open.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_tabs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_generic_tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_seated_practice.SeatedPracticeIntroFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tools.ToolIntroFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import model.Tool;

/** J5: the Practice tab's Recommended, Favorites and All lists, a tool's intro and its favourite star. */
@RunWith(RobolectricTestRunner.class)
public class PracticeBrowseTest {

    /**
     * Application context from Robolectric, assigned in atLevelThree before every test and used
     * for intents, preferences and the database.
     */
    private Context ctx;

    @Before
    public void atLevelThree() {
        // Runs the first-run setup, then writes level 3 with commit(), which writes at once,
        // before saveNewLevel is called; the Recommended assertion depends on level 3 being
        // current.
        ctx = RuntimeEnvironment.getApplication();
        AppUtils.setFirstTimeApp(ctx);
        AppUtils.getSharedPreferencesEditor(ctx).putInt(Constants.PROPERTY_LEVEL, 3).commit();
        MindfulHelpers.saveNewLevel(ctx);
    }

    @Test
    public void browseTheListsOpenAToolAndMakeItAFavourite() {
        // The cur_tab extra of 1 opens the Practice tab; setup() runs the activity through create,
        // start and resume before the looper is drained.
        Act_tabs tabs = Robolectric.buildActivity(Act_tabs.class,
                new Intent(ctx, Act_tabs.class).putExtra("cur_tab", 1)).setup().get();
        idle();

        // Recommended: the practices of level 3 (seated practice and body scan), by name.
        assertEquals(List.of("Body Scan", "Seated Practice"), rowTexts(tabs, R.id.pn_recommented_rview));

        // Favorites: none yet, so the empty text shows.
        selectTab(tabs, 1);
        // With no favourites stored, the Favorites page shows its empty text.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.pn_favorites_txt_empty).getVisibility());

        // All: every tool of tools.json, in the file's order (no downloadable tools here).
        selectTab(tabs, 2);
        // Seven names in file order, whereas Recommended above is sorted by name, so Body Scan
        // comes before Seated Practice there.
        assertEquals(List.of("Seated Practice", "Body Scan", "Mindful Breathing", "Mindful Walking",
                "Loving Kindness", "Mindful Listening", "Mindful Looking"), rowTexts(tabs, R.id.pn_all_rview));

        // A tool opens Act_generic_tool with its intro.
        clickRow(tabs, R.id.pn_all_rview, "Mindful Breathing");
        // getNextStartedActivity removes the recorded intent, so the next call returns only
        // intents started after this one.
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Act_generic_tool.class.getName(), open.getComponent().getClassName());
        // The tool travels as a Serializable extra under "tool"; id 1002 is the same tool the last
        // test loads by id and that is titled Mindful Breathing.
        assertEquals(1002, ((Tool) open.getSerializableExtra("tool")).getId());
        // The recorded intent is replayed by hand, because Robolectric records a started activity
        // but does not launch it.
        Act_generic_tool tool = Robolectric.buildActivity(Act_generic_tool.class, open).setup().get();
        idle();
        Fragment intro = tool.getSupportFragmentManager().findFragmentById(R.id.generic_tool_container);
        assertTrue(intro instanceof ToolIntroFragment);
        assertEquals("Mindful Breathing", tool.getSupportActionBar().getTitle());

        // The star sends ACTION_FAV_TOOL; the intro toggles fav_tools.
        assertTrue(shadowOf(tool).clickMenuItem(R.id.action_home_favorite));
        idle();
        // A fresh AppDatabase reads what the tool screen stored; the same instance checks the
        // second toggle below.
        AppDatabase db = new AppDatabase(ctx);
        assertTrue(db.isToolFavorite(1002));
        Toolbar toolbar = tool.findViewById(R.id.generic_tool_toolbar);
        // Once the tool is a favourite, the star's content description changes to the
        // favorite_tool string.
        assertEquals(ctx.getString(R.string.favorite_tool),
                toolbar.getMenu().findItem(R.id.action_home_favorite).getContentDescription().toString());

        // Back on the Favorites tab the tool is listed.
        selectTab(tabs, 1);
        // Selecting the tab again rebinds the list, which now holds only the tool just starred.
        assertEquals(List.of("Mindful Breathing"), rowTexts(tabs, R.id.pn_favorites_rview));

        // A second tap on the star takes it off again.
        assertTrue(shadowOf(tool).clickMenuItem(R.id.action_home_favorite));
        idle();
        // Tapping the same star again removes the favourite, so the star works as a toggle in both
        // directions.
        assertFalse(db.isToolFavorite(1002));
    }

    @Test
    public void seatedPracticeOpensItsOwnIntro() {
        // Seated Practice is in the level-3 Recommended list, so it is clicked there instead of in
        // All.
        Act_tabs tabs = Robolectric.buildActivity(Act_tabs.class,
                new Intent(ctx, Act_tabs.class).putExtra("cur_tab", 1)).setup().get();
        idle();
        clickRow(tabs, R.id.pn_recommented_rview, "Seated Practice");
        Act_generic_tool tool = Robolectric.buildActivity(Act_generic_tool.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        idle();
        // The same tool screen holds a dedicated intro fragment for seated practice instead of
        // ToolIntroFragment.
        assertTrue(tool.getSupportFragmentManager().findFragmentById(R.id.generic_tool_container)
                instanceof SeatedPracticeIntroFragment);
    }

    @Test
    public void aScreenPushedOverTheIntroGoesBackToIt() {
        // The tool screen is built directly from ContentRepository, without the tabs, since only
        // its back stack is under test.
        Act_generic_tool tool = Robolectric.buildActivity(Act_generic_tool.class,
                new Intent(ctx, Act_generic_tool.class).putExtra("tool", ContentRepository.getTool(ctx, 1002)))
                .setup().get();
        idle();
        Fragment intro = tool.getSupportFragmentManager().findFragmentById(R.id.generic_tool_container);
        // A pushed fragment's title replaces the action bar title.
        tool.addFragmentToStack(new Fragment(), "Next step");
        idle();
        assertEquals("Next step", tool.getSupportActionBar().getTitle());

        // Back pops the pushed fragment instead of finishing the activity, and the very same intro
        // instance and its title come back.
        tool.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertFalse(tool.isFinishing());
        assertSame(intro, tool.getSupportFragmentManager().findFragmentById(R.id.generic_tool_container));
        assertEquals("Mindful Breathing", tool.getSupportActionBar().getTitle());
    }

    @Test
    public void withoutExtrasTheToolScreenClosesAtOnce() {
        // Only create() is called; without a "tool" extra the screen already finishes there.
        assertTrue(Robolectric.buildActivity(Act_generic_tool.class).create().get().isFinishing());
    }

    /**
     * Runs every task due now on the main looper; delayed tasks wait for idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The looper is drained after the tab is selected so that the page's list is filled before it
     * is read.
     */
    private static void selectTab(Act_tabs tabs, int index) {
        TabLayout tabLayout = tabs.findViewById(R.id.practice_now_tablayout);
        tabLayout.getTabAt(index).select();
        idle();
    }

    /**
     * A RecyclerView has no children until it is measured and laid out; the fixed 1080 by 4000
     * size is what lets the rows appear without a window.
     */
    private static RecyclerView list(Act_tabs tabs, int id) {
        RecyclerView rView = tabs.findViewById(id);
        assertNotNull(rView);
        rView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rView.layout(0, 0, 1080, 4000);
        return rView;
    }

    /**
     * Reads item_tool_txt from each laid-out row in display order, so only rows inside the 4000 px
     * height are returned.
     */
    private static List<String> rowTexts(Act_tabs tabs, int id) {
        RecyclerView rView = list(tabs, id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rView.getChildCount(); i++) {
            TextView txt = rView.getChildAt(i).findViewById(R.id.item_tool_txt);
            texts.add(txt.getText().toString());
        }
        return texts;
    }

    /**
     * Clicks the first row whose text matches the name exactly; if none matches, the
     * AssertionError fails the test and names the missing row.
     */
    private static void clickRow(Act_tabs tabs, int id, String name) {
        RecyclerView rView = list(tabs, id);
        for (int i = 0; i < rView.getChildCount(); i++) {
            View row = rView.getChildAt(i);
            if (((TextView) row.findViewById(R.id.item_tool_txt)).getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
