package app.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.storage.StorageTaskScheduler;

import java.util.concurrent.Executor;

/**
 * This class will handle Dispatches of tasks to either the correct thread, or an Executor if one
 * is provided.
 */

public class CallbackDispatcher {

    /**
     * When set, no Handler is created, so tasks without an Executor go to the scheduler instead
     * of the main thread.
     */
    static boolean testMode = false;


    /**
     * The dispatchers Handler. Handles the work of dispatching to the UI thread if needed.
     */
    private final Handler handler;

    /**
     * This executor will be used (in place of the Handler) when it is not null.
     */
    private final Executor executor;


    /**
     * testMode is read only here, so changing it later leaves dispatchers already built unchanged.
     */
    public CallbackDispatcher(Executor executor) {
        this.executor = executor;
        // A non-null executor always wins; the main-thread Handler exists only without one.
        if (executor == null && !testMode) {
            this.handler = new Handler(Looper.getMainLooper());
        } else {
            this.handler = null;
        }
    }


    public void post(Runnable callbackTask) {

        // A null task throws here rather than failing later on another thread.
        Preconditions.checkNotNull(callbackTask);

        if (handler == null) {
            if (executor != null) {
                executor.execute(callbackTask);
            } else {
                StorageTaskScheduler.getInstance().scheduleCallback(callbackTask);
            }
        } else {
            handler.post(callbackTask);
        }
    }
}
