package analytics;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's events, each recorded through AnalyticsManager in the app's log (and nothing at all
 * while usage data is disabled). Events are counted between flushes.
 */
public class AnalyticsTracker {

    private static int pending = 0;

    private static void record(String event, String details) {
        if (AnalyticsManager.record(event, details))
            pending++;
    }

    /**
     * The user left a screen with back or the up arrow.
     */
    public static void trackBackNavigation() {
        record("back_navigation", null);
    }

    /**
     * An event named in the app (a clicked item, card or button).
     */
    public static void trackEvent(String name) {
        record("event", name);
    }

    /**
     * An event given by its tracking id; its name comes from TrackingConfig, or the id itself
     * when the id is not configured.
     */
    public static void trackEvent(Context context, String trackingId) {
        String name = trackingId;
        try {
            JSONObject metaData = TrackingConfig.getMetaData(context, trackingId);
            if (metaData != null)
                name = metaData.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        record("event", name);
    }

    public static void trackScreen(String screen) {
        record("screen", screen);
    }

    public static void trackScreen(Context context, String screen) {
        record("screen", screen);
    }

    /**
     * Seconds spent on a screen, and the screen that opened it (null when unknown).
     */
    public static void trackScreenTime(Context context, String screen, String parent, long seconds) {
        record("screen_time", screen + (parent != null ? " from " + parent : "") + " seconds=" + seconds);
    }

    /**
     * Ends the current batch of events: writes how many were recorded since the last flush.
     */
    public static void flush() {
        if (pending > 0) {
            AnalyticsManager.record("flush", "events=" + pending);
            pending = 0;
        }
    }

    /**
     * A switch turned on or off by the user (automatic = false) or by the app.
     */
    public static void trackSwitch(String label, boolean on, boolean automatic) {
        record("switch", label + " " + (on ? "on" : "off") + (automatic ? " (automatic)" : ""));
    }

    public static void trackAudioSelected(String track) {
        record("audio_selected", track);
    }

    public static void trackAddImage() {
        record("add_image", null);
    }

    /**
     * An answered assessment: its name, the answers (as built by AssessmentExporter) and the
     * total score.
     */
    public static void trackAssessment(Context context, String name, JSONArray answers, int score) {
        record("assessment", name + " score=" + score + " answers=" + answers);
    }

    public static void trackNewPracticeLog(Context context, String exercise, long date, int duration) {
        record("new_practice_log", exercise + " date=" + date + " duration=" + duration);
    }

    public static void trackEditPracticeLog(Context context, String oldExercise, long oldDate, int oldDuration,
                                            String newExercise, long newDate, int newDuration) {
        record("edit_practice_log", oldExercise + " date=" + oldDate + " duration=" + oldDuration
                + " -> " + newExercise + " date=" + newDate + " duration=" + newDuration);
    }

    public static void trackGoalCreated(int goalId, int progress) {
        record("goal_created", "id=" + goalId + " progress=" + progress);
    }

    public static void trackGoalUpdated(int goalId, int progress) {
        record("goal_updated", "id=" + goalId + " progress=" + progress);
    }

    public static void trackNewLevel(Context context, int level) {
        record("new_level", "level=" + level);
    }

    public static void trackReloadLevel15(Context context) {
        record("reload_level_15", null);
    }

    public static void trackEndProgram(Context context) {
        record("end_program", null);
    }

    public static void trackSeatedPracticeData(String tone, int minutes) {
        record("seated_practice", "tone=" + tone + " minutes=" + minutes);
    }

    public static void toolDownloaded(Context context, String tool) {
        record("tool_downloaded", tool);
    }

    public static void toolPackageDownloaded(Context context, String tool) {
        record("tool_package_downloaded", tool);
    }

    public static void logFirstSessionStart(Context context) {
        record("first_session_start", null);
    }

    public static void logSessionStart(Context context) {
        record("session_start", null);
    }

    /**
     * The end of a session of the given length; crashed tells a session ended by a crash.
     */
    public static void logSessionEnd(Context context, boolean crashed, long seconds) {
        record("session_end", "seconds=" + seconds + (crashed ? " (crashed)" : ""));
    }
}
