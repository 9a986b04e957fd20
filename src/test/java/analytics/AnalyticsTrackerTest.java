package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import startup.StartupInitializer;

/**
 * Events reach the app's log only while the user allows usage data (pref usage_data_enabled),
 * as the splash hands that choice to AnalyticsManager through StartupInitializer.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void recordsEventsOnlyWhileUsageDataIsEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        AppUtils.getSharedPreferencesEditor(activity).putBoolean("usage_data_enabled", false).commit();
        StartupInitializer.initialize(activity);
        ShadowLog.clear();
        AnalyticsTracker.trackEvent(activity, "18758");
        AnalyticsTracker.trackBackNavigation();
        AnalyticsTracker.flush();
        assertEquals(0, ShadowLog.getLogsForTag("Analytics").size());

        AppUtils.getSharedPreferencesEditor(activity).putBoolean("usage_data_enabled", true).commit();
        StartupInitializer.initialize(activity);
        ShadowLog.clear();
        AnalyticsTracker.trackEvent(activity, "18758");
        // The id's name comes from assets/tracking_ids.json.
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("Next"));
    }
}
