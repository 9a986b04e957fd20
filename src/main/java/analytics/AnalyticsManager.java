package analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * The app's consent and session switch for usage analytics. No analytics service is contacted:
 * an event is written to the app's log, and only while usage data is enabled (the preference
 * "usage_data_enabled", handed in through setEnabled).
 */
public class AnalyticsManager {

    private static final String TAG = "Analytics";

    private static boolean enabled = false;
    private static String projectId;
    private static long sessionStart = -1;

    /**
     * Turns recording on or off. While off, nothing is recorded.
     */
    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * Records that analytics started for this app; does nothing while disabled.
     */
    public static void init(Context context) {
        record("init", context != null ? context.getPackageName() : null);
    }

    /**
     * The project the events are reported under and the seconds between dispatches (the release
     * id and period of util.Constants). The launch screen is recorded as a screen view.
     */
    public static void trackScreen(String project, int dispatchPeriodSeconds, boolean newSession, boolean dryRun) {
        projectId = project;
        if (dryRun)
            return;
        if (newSession)
            sessionStart = System.currentTimeMillis();
        record("screen_view", "project=" + project + " dispatch_period=" + dispatchPeriodSeconds);
    }

    public static void startSession(Activity activity) {
        if (!enabled)
            return;
        sessionStart = System.currentTimeMillis();
        record("session_start", null);
    }

    public static void stopSession(Activity activity) {
        long seconds = sessionStart == -1 ? 0 : (System.currentTimeMillis() - sessionStart) / 1000;
        sessionStart = -1;
        // Recorded only if usage data is still enabled.
        record("session_stop", "duration_seconds=" + seconds);
    }

    /**
     * Records a named event with its parameters (may be null).
     */
    public static void logEvent(Context context, String name, Bundle params) {
        if (!enabled)
            return;
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                if (sb.length() > 0)
                    sb.append(' ');
                sb.append(key).append('=').append(params.get(key));
            }
        }
        record(name, sb.length() > 0 ? sb.toString() : null);
    }

    /**
     * Writes one event line to the app's log while usage data is enabled. Returns whether it was
     * recorded.
     */
    static boolean record(String event, String details) {
        if (!enabled)
            return false;
        StringBuilder line = new StringBuilder(event);
        if (projectId != null)
            line.append(" [project ").append(projectId).append(']');
        if (details != null && !details.isEmpty())
            line.append(": ").append(details);
        Log.i(TAG, line.toString());
        return true;
    }
}
