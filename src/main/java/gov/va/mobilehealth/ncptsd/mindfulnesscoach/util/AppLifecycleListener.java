/*
 * Turns process-wide foreground and background events into analytics session logs and App state.
 * ON_START logs a first-session event once, or a normal session start after that, then marks App
 * as running and stores the current time as the session start. ON_STOP turns the time since that
 * start into whole seconds, logs a session end and clears the running flag. The context must
 * belong to an App application, because every access casts to it.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import analytics.AnalyticsTracker;

import java.util.concurrent.TimeUnit;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;

public class AppLifecycleListener implements LifecycleObserver {

    private Context context;
    private Application application;

    public AppLifecycleListener(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        // app moved to background
        if (context != null) {
            long session_start_time = ((App) context.getApplicationContext()).getSession_start_time();
            if (session_start_time != -1) {
                long currentTime = System.currentTimeMillis();
                long session_milliseconds = currentTime - session_start_time;
                // toSeconds truncates: a start at 1000 ms and a stop at 6500 ms give 5500 ms,
                // which is logged as 5 seconds.
                long duration_seconds_calculated = TimeUnit.MILLISECONDS.toSeconds(session_milliseconds);
                AnalyticsTracker.logSessionEnd(context, false, duration_seconds_calculated);
                ((App) context.getApplicationContext()).setRunning(false);
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // app moved to foreground
        if (context != null) {
            // A missing key defaults to true, so the very first start takes this branch and later
            // starts take the else branch.
            if (AppUtils.getSharedPreferencesBoolean(context, Constants.PROPERTY_FIRST_SESSION_START, true)) {
                AnalyticsTracker.logFirstSessionStart(context);
                AppUtils.getSharedPreferencesEditor(context).putBoolean(Constants.PROPERTY_FIRST_SESSION_START, false).apply();
            } else {
                AnalyticsTracker.logSessionStart(context);
            }
            ((App) context.getApplicationContext()).setRunning(true);
            ((App) context.getApplicationContext()).setSession_start_time(System.currentTimeMillis());
        }
    }
}
