/*
 * Walks a first launch from the splash screen to Home under Robolectric, checking what each screen
 * shows and what it stores along the way. Each hand-off goes through next(), which reads the
 * intent the current activity started and builds the expected activity from that same intent. A
 * second test opens the tutorial with the fromHelp extra and checks that it finishes without
 * starting anything or writing the tutorial preference.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_license_agreement;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_splash;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_start;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_training_tutorial;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_welcome;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;

/** J1: a new user gets through the licence, the welcome and the tutorial to Home. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Idles the main looper first so that posted work, such as a delayed start, has run. Without
     * that, getNextStartedActivity can return null and the component check throws. The next
     * activity is built from the captured intent so it gets its extras, and the looper is idled
     * again so its posted work is done before the caller reads views.
     */
    private static Activity next(Activity from, Class<? extends Activity> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity act = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    @Test
    public void firstRunEndsOnHomeWithLevelOneAndALaterLaunchGoesStraightThere() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Called before the splash is built, so whatever it sets up is in place for the whole
        // launch flow.
        AndroidHost.serveBoundServices();
        Activity splash = Robolectric.buildActivity(Act_splash.class).setup().get();

        Activity license = next(splash, Act_license_agreement.class);
        LinearLayout texts = license.findViewById(R.id.license_layout_texts);
        assertTrue(((TextView) texts.getChildAt(0)).getText().toString().startsWith("Please read this agreement before using Mindfulness Coach."));
        license.findViewById(R.id.license_btn_accept).performClick();
        // Accepting clears the first-time flag at once, before the welcome screen is even built.
        assertFalse(AppUtils.isFirstTimeApp(ctx));

        Activity welcome = next(license, Act_welcome.class);
        assertTrue(((LinearLayout) welcome.findViewById(R.id.welcome_layout_content)).getChildCount() > 0);
        welcome.findViewById(R.id.welcome_btn_continue).performClick();
        // The licence screen is still held here, so its finishing can be checked after the
        // welcome's continue.
        assertTrue(license.isFinishing());

        Activity tutorial = next(welcome, Act_training_tutorial.class);
        ViewPager pager = tutorial.findViewById(R.id.training_tutorial_pager);
        // With four pages, three taps on the right arrow move from index 0 to index 3, the last
        // page, where the done text must show.
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++)
            tutorial.findViewById(R.id.training_tutorial_img_right).performClick();
        // Lets the page changes from the clicks settle before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.training_tutorial_txt_done).getVisibility());
        tutorial.findViewById(R.id.training_tutorial_txt_done).performClick();

        next(tutorial, Act_start.class);
        // The default is true, so this passes only if the tutorial wrote false and fails when the
        // key is missing.
        assertFalse(AppUtils.getSharedPreferences(ctx).getBoolean("firstTimeTraining", true));
        assertEquals(1, new AppDatabase(ctx).getCurLevel(ctx).getNumber());

        // A later launch, here from a push message, goes straight to Home with the splash's extras.
        Intent launch = new Intent(ctx, Act_splash.class).putExtra("openTools", "true");
        // The first-time flag was cleared above, so this splash skips the licence and forwards its
        // extras to Home.
        Activity splash2 = Robolectric.buildActivity(Act_splash.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(splash2).getNextStartedActivity();
        assertEquals(Act_start.class.getName(), home.getComponent().getClassName());
        assertEquals("true", home.getStringExtra("openTools"));
    }

    @Test
    public void theTutorialReplayedFromHelpOnlyCloses() {
        Context ctx = RuntimeEnvironment.getApplication();
        Activity tutorial = Robolectric.buildActivity(Act_training_tutorial.class,
                new Intent().putExtra("fromHelp", true)).setup().get();
        tutorial.findViewById(R.id.training_tutorial_txt_skip).performClick();
        assertTrue(tutorial.isFinishing());
        // Null means the help replay started no activity at all.
        assertNull(shadowOf(tutorial).getNextStartedActivity());
        // Checks that the key was never written, which is stricter than checking its value.
        assertFalse(AppUtils.getSharedPreferences(ctx).contains("firstTimeTraining"));
    }
}
