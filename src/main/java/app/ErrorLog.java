package app;

import android.util.Log;

/**
 * Writes the failures of tasks to the log.
 */
public final class ErrorLog {

    private static final String TAG = "ErrorLog";

    /**
     * error may be null when the task gave no cause.
     */
    public static void report(Task2<?> task, Throwable error) {
        Log.e(TAG, "Task failed: " + task, error);
    }
}
