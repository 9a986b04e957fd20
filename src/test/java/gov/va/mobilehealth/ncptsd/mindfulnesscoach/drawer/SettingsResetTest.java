/*
 * Tests the two resets on the Settings page, each confirmed through the positive button of the
 * latest AlertDialog by confirm(). The state is seeded through preferences, MindfulHelpers and
 * AppDatabase and read back the same way: the plan reset must leave logs in place, while the app
 * reset clears preferences and logs and goes to the licence screen. A second test checks that
 * logging still works after an app reset that followed a database read.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_license_agreement;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_start;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import model.ExerciseLog;

/** J21: Settings resets the training plan, and the whole app back to the licence screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsResetTest {

    /**
     * Clicks yes on the newest dialog, then idles so the reset posted by the click is done before
     * any assert.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resetTrainingPlanThenTheWholeApp() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Seeds level 4 and a done_level15 flag, so the plan reset has a level and a flag to
        // clear.
        AppUtils.getSharedPreferencesEditor(ctx).putInt(Constants.PROPERTY_LEVEL, 4).putBoolean("done_level15", true).commit();
        MindfulHelpers.saveNewLevel(ctx);
        AppDatabase db = new AppDatabase(ctx);
        // One log is stored, so the plan reset can be shown to keep it and the app reset to remove
        // it.
        db.addMindfulLog(new ExerciseLog(0, System.currentTimeMillis(), "Seated practice", 10, ""));

        Act_start act = DrawerHome.open(R.id.start_drawer_layout_settings);

        act.findViewById(R.id.settings_txt_reset_training_plan).performClick();
        confirm();
        assertEquals(1, MindfulHelpers.getCurLevel(ctx));
        assertFalse(AppUtils.getSharedPreferences(ctx).contains("done_level15"));
        assertNull(db.getLevel(4));
        assertEquals(1, db.getCurLevel(ctx).getNumber());
        // Logs survive the training plan reset.
        assertTrue(db.hasAtLeastALog());

        act.findViewById(R.id.settings_txt_reset_app).performClick();
        confirm();
        // After the app reset, n_access is gone from preferences, no log is left, the licence
        // screen is started and Home is finishing.
        assertFalse(AppUtils.getSharedPreferences(ctx).contains("n_access"));
        assertFalse(db.hasAtLeastALog());
        assertEquals(Act_license_agreement.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void aLogAddedAfterTheResetIsKeptWhenAToolWasCheckedBefore() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppDatabase db = new AppDatabase(ctx);
        // The database is read before the reset, through isToolFavorite on tool 1.
        assertFalse(db.isToolFavorite(1));

        Act_start act = DrawerHome.open(R.id.start_drawer_layout_settings);
        act.findViewById(R.id.settings_txt_reset_app).performClick();
        confirm();

        db.addMindfulLog(new ExerciseLog(0, System.currentTimeMillis(), "Seated practice", 10, ""));
        // The log added after the reset is read back through a new AppDatabase instance.
        assertTrue(new AppDatabase(ctx).hasAtLeastALog());
    }
}
