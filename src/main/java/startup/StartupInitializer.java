package startup;

import android.app.Activity;

import analytics.AnalyticsManager;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;

/**
 * Startup setup run by the splash before its super.onCreate: the user's choice about usage data
 * (preference "usage_data_enabled", on until the user turns it off in Settings) is handed to
 * AnalyticsManager before anything is tracked, so the launch and the first session are recorded
 * only with consent.
 */
public class StartupInitializer {

    public static void initialize(Activity activity) {
        boolean usageDataEnabled = AppUtils.getSharedPreferences(activity)
                .getBoolean("usage_data_enabled", true);
        AnalyticsManager.setEnabled(usageDataEnabled);
        if (usageDataEnabled)
            AnalyticsManager.init(activity);
    }
}
