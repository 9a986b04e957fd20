/*
 * Tests the home activity in the state a finished first run leaves: the setup clears the first-run
 * state, commits level 4 and saves it as the current level. Each test clicks Home's views and
 * reads the intents it starts from its shadow, building the target activity where that activity's
 * content is checked. The cases cover the tree image, the track tab, a drawer page, the badges,
 * how often the rate prompt appears, and how notification extras route to the assessment or to the
 * tools.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_assessment_no_history;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_badges;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_start;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_tabs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments.HowToUseFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tabs.TrackFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;

/** J2: Home shows the level's tree and leads to the tabs, the drawer pages and the badges. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Context ctx;

    @Before
    public void afterFirstRun() {
        ctx = RuntimeEnvironment.getApplication();
        AppUtils.setFirstTimeApp(ctx);
        // commit() writes synchronously, so level 4 is stored before saveNewLevel runs; the tree4
        // check below depends on this pairing.
        AppUtils.getSharedPreferencesEditor(ctx).putInt(Constants.PROPERTY_LEVEL, 4).commit();
        MindfulHelpers.saveNewLevel(ctx);
        AndroidHost.serveBoundServices();
    }

    @Test
    public void homeShowsTheTreeAndOpensTabsDrawerPagesAndBadges() {
        Act_start home = Robolectric.buildActivity(Act_start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ImageView tree = home.findViewById(R.id.start_level_img_tree);
        // The shadow records the resource the drawable was loaded from; tree4 follows from the
        // level 4 set in the setup.
        assertEquals(R.drawable.tree4, shadowOf(tree.getDrawable()).getCreatedFromResId());

        home.findViewById(R.id.start_layout_track_progress).performClick();
        Intent tabsIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(Act_tabs.class.getName(), tabsIntent.getComponent().getClassName());
        // Default -1 makes a missing extra fail; 2 is the tab that shows TrackFragment below.
        assertEquals(2, tabsIntent.getIntExtra("cur_tab", -1));
        Act_tabs tabs = Robolectric.buildActivity(Act_tabs.class, tabsIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = tabs.getSupportFragmentManager().findFragmentById(R.id.home_container);
        assertTrue(shown instanceof TrackFragment);
        assertEquals(tabs.getString(R.string.track_progress), tabs.getSupportActionBar().getTitle());

        home.findViewById(R.id.start_drawer_layout_how_use_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A drawer page replaces the fragment in start_container instead of starting a new
        // activity.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.start_container) instanceof HowToUseFragment);
        assertEquals(home.getString(R.string.how_to_use_app), home.getSupportActionBar().getTitle());

        home.findViewById(R.id.start_img_badges).performClick();
        assertEquals(Act_badges.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDrawerPagePickedAsHomeOpensShows() {
        Act_start home = Robolectric.buildActivity(Act_start.class).setup().get();
        home.findViewById(R.id.start_drawer_layout_how_use_app).performClick();
        // No idle follows setup here, so the click lands before Home's posted startup work; idling
        // for a second then runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.start_container) instanceof HowToUseFragment);
    }

    @Test
    public void aDrawerPageOpensRightAfterComingBackWithANewLevel() {
        ActivityController<Act_start> controller = Robolectric.buildActivity(Act_start.class).setup();
        Act_start home = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Back from the training with the level done, the tree is to grow; the user opens a page at once.
        MindfulHelpers.setNextCurLevel(ctx);
        controller.pause().stop().restart().start().resume();
        // Clicked straight after resume with nothing idled, so the page must open while the
        // level-up work is still pending.
        home.findViewById(R.id.start_drawer_layout_how_use_app).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.start_container) instanceof HowToUseFragment);
    }

    @Test
    public void theRatePromptComesOnTheThirdAccessThenEveryFifth() {
        // Eight launches with the prompt expected on the 3rd and the 8th, that is 3 and then 3 +
        // 5.
        for (int access = 1; access <= 8; access++) {
            Robolectric.buildActivity(Act_start.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // Null when this launch showed no dialog, which the check below allows for.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            boolean expected = access == 3 || access == 8;
            assertEquals("access " + access, expected, dialog != null && dialog.isShowing());
            if (dialog != null)
                dialog.dismiss();
            // Cleared so a dialog from this launch is not read as the next launch's latest.
            ShadowDialog.reset();
        }
        // After the final reset no dialog is left over.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void notificationExtrasRouteToTheAssessmentOrToTheTools() {
        // A boolean openMindfulnessMastery extra sends Home straight to the assessment screen.
        Act_start mastery = Robolectric.buildActivity(Act_start.class,
                new Intent(ctx, Act_start.class).putExtra("openMindfulnessMastery", true)).setup().get();
        assertEquals(Act_assessment_no_history.class.getName(),
                shadowOf(mastery).getNextStartedActivity().getComponent().getClassName());

        // Here openTools is the string "true", yet Tabs must receive it as a boolean together with
        // cur_tab 1, so Home converts it.
        Act_start tools = Robolectric.buildActivity(Act_start.class,
                new Intent(ctx, Act_start.class).putExtra("openTools", "true")).setup().get();
        Intent tabs = shadowOf(tools).getNextStartedActivity();
        assertEquals(Act_tabs.class.getName(), tabs.getComponent().getClassName());
        assertEquals(1, tabs.getIntExtra("cur_tab", -1));
        assertTrue(tabs.getBooleanExtra("openTools", false));
    }
}
