/*
 * Ties cleanup tasks to an Activity's stop event through one process-wide singleton registry.
 * register wraps the activity, task and consumer key in a Subscription, adds it to the
 * StopCallback attached to that activity's lifecycle fragment, and maps the key to it. unregister
 * undoes both by key. When the activity stops, its StopCallback empties its list, runs each task,
 * then unregisters each key.
 */
package app.storage;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.internal.LifecycleActivity;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.LifecycleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps subscriptions tied to particular Activities and runs their callbacks
 * when the Activity stops.
 */
public class ListenerRegistry {

    private static final ListenerRegistry INSTANCE = new ListenerRegistry();
    private final Map<Object, Subscription> listeners = new HashMap<>();
    /**
     * Guards the listeners map so each map change stays paired with its stop-list change; a list
     * monitor is only ever taken inside this lock, never the reverse.
     */
    private final Object lock;

    private ListenerRegistry() {
        lock = new Object();
    }

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing for an unknown key; the activity comes from the stored Subscription, so callers
     * need only the key.
     */
    public void unregister(Object consumer) {
        synchronized (lock) {
            Subscription subscription = listeners.remove(consumer);
            if (subscription != null) {
                StopCallback.get(subscription.getActivity()).remove(subscription);
            }
        }
    }

    /**
     * The consumer is both the map key and the Subscription key, so it must be non-null, because
     * Subscription.equals and hashCode dereference it.
     */
    public void register(Activity activity, final Object consumer, final Runnable task) {
        synchronized (lock) {
            Subscription subscription = new Subscription(activity, task, consumer);
            StopCallback.get(activity).add(subscription);
            listeners.put(consumer, subscription);
        }
    }

    private static class StopCallback extends LifecycleCallback {

        private final List<Subscription> subscriptions;

        private StopCallback(LifecycleFragment fragment) {
            super(fragment);
            this.subscriptions = new ArrayList<>();
            this.mLifecycleFragment.addCallback("StorageOnStopCallback", this);
        }

        /**
         * Looks the callback up on the activity's lifecycle fragment by tag; when it is absent,
         * the constructor registers a new one under the same tag, so later calls for that activity
         * return that instance.
         */
        public static StopCallback get(Activity activity) {
            LifecycleFragment fragment = LifecycleCallback.getFragment(new LifecycleActivity(activity));
            StopCallback callbackOrNull = fragment.getCallbackOrNull("StorageOnStopCallback", StopCallback.class);
            return callbackOrNull == null ? new StopCallback(fragment) : callbackOrNull;
        }

        public void add(Subscription subscription) {
            synchronized (this.subscriptions) {
                this.subscriptions.add(subscription);
            }
        }

        public void remove(Subscription subscription) {
            synchronized (this.subscriptions) {
                this.subscriptions.remove(subscription);
            }
        }

        /**
         * Copies and clears under the list monitor, then runs tasks outside it, so a task or the
         * following unregister call can change the list without disturbing this loop.
         */
        @Override
        public void onStop() {
            ArrayList<Subscription> copiedSubscriptions;
            synchronized (this.subscriptions) {
                copiedSubscriptions = new ArrayList<>(this.subscriptions);
                this.subscriptions.clear();
            }

            for (Subscription s : copiedSubscriptions) {
                if (s != null) {
                    Log.d("StorageOnStopCallback", "removing subscription from activity.");
                    s.getCallback().run();
                    // Mainly drops the map entry; the list was cleared above, so the removal from
                    // the stop list usually finds nothing.
                    ListenerRegistry.getInstance().unregister(s.getKey());
                }
            }

        }
    }

    private static class Subscription {

        private final Activity activity;
        private final Runnable callback;
        private final Object key;

        public Subscription(Activity activity, Runnable callback, Object key) {
            this.activity = activity;
            this.callback = callback;
            this.key = key;
        }

        public Activity getActivity() {
            return activity;
        }

        public Object getKey() {
            return key;
        }

        public Runnable getCallback() {
            return callback;
        }

        /**
         * Needs equal keys but the very same callback and activity instances; ArrayList.remove
         * relies on this to find the entry to drop.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Subscription)) {
                return false;
            }
            Subscription subscription = (Subscription) obj;
            return subscription.key.equals(key)
                    && subscription.callback == callback
                    && subscription.activity == activity;
        }

        /**
         * Uses the key alone, which stays consistent with equals because equal subscriptions
         * always have equal keys.
         */
        @Override
        public int hashCode() {
            return key.hashCode();
        }
    }
}
