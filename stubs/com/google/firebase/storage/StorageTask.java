/*
 * Stand-in for com.google.firebase.storage.StorageTask (Firebase Storage, not served by the
 * registry): a task that runs on the storage scheduler's thread, reports progress, can be
 * cancelled, and calls its success, failure and progress listeners on the main thread (or on the
 * executor given). Listeners added with an Activity are dropped when that Activity stops.
 */
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import app.FailureReporter;
import app.Task2;
import app.storage.CallbackDispatcher;
import app.storage.ListenerRegistry;

/**
 * Runs the subclass's work once on the scheduler's download thread, stores the result or error
 * under one lock, then posts each listener through its dispatcher and skips any listener removed
 * before its turn; unlike Firebase's StorageTask, this stub has no pause, resume or canceled
 * listeners.
 */
public abstract class StorageTask<ResultT> extends Task<ResultT> implements Task2<ResultT> {

    private final Object lock = new Object();
    private final List<Registered<OnSuccessListener<? super ResultT>>> successListeners = new ArrayList<>();
    private final List<Registered<OnFailureListener>> failureListeners = new ArrayList<>();
    private final List<Registered<OnProgressListener<? super ResultT>>> progressListeners = new ArrayList<>();

    private boolean complete;
    private boolean cancelRequested;
    private ResultT result;
    private Exception exception;

    /**
     * The work itself, on the scheduler's thread. It calls publishProgress as it goes and checks
     * isCancelRequested; it returns the final snapshot or throws.
     */
    abstract ResultT run() throws Exception;

    void queue() {
        StorageTaskScheduler.getInstance().scheduleDownload(new Runnable() {
            @Override
            public void run() {
                ResultT snapshot = null;
                Exception error = null;
                try {
                    if (isCancelRequested()) {
                        throw new CancellationException("The task was cancelled");
                    }
                    snapshot = StorageTask.this.run();
                } catch (Exception e) {
                    // Keeps the thrown exception as it is, so failures and cancellation reach
                    // getException and onFailure as the raw exception, where Firebase hands out a
                    // StorageException.
                    error = e;
                }
                finish(snapshot, error);
            }
        });
    }

    boolean isCancelRequested() {
        synchronized (lock) {
            return cancelRequested;
        }
    }

    void publishProgress(final ResultT snapshot) {
        for (final Registered<OnProgressListener<? super ResultT>> r : copy(progressListeners)) {
            r.dispatcher.post(new Runnable() {
                @Override
                public void run() {
                    if (isRegistered(progressListeners, r)) {
                        r.listener.onProgress(snapshot);
                    }
                }
            });
        }
    }

    private void finish(ResultT snapshot, Exception error) {
        synchronized (lock) {
            complete = true;
            result = snapshot;
            exception = error;
        }
        if (error == null) {
            for (Registered<OnSuccessListener<? super ResultT>> r : copy(successListeners)) {
                deliverSuccess(r);
            }
        } else {
            // Passes every failure to the app's FailureReporter before the failure listeners run,
            // a step Firebase's StorageTask does not take.
            FailureReporter.reportFailure(this, error);
            for (Registered<OnFailureListener> r : copy(failureListeners)) {
                deliverFailure(r);
            }
        }
    }

    /**
     * Asks the running task to stop; it then fails through the failure listeners. False when the
     * task has already ended.
     */
    public boolean cancel() {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            cancelRequested = true;
            return true;
        }
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        return addSuccess(new Registered<OnSuccessListener<? super ResultT>>(listener, null));
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        return addSuccess(new Registered<OnSuccessListener<? super ResultT>>(listener, executor));
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Activity activity, OnSuccessListener<? super ResultT> listener) {
        final Registered<OnSuccessListener<? super ResultT>> r = new Registered<OnSuccessListener<? super ResultT>>(listener, null);
        addSuccess(r);
        ListenerRegistry.getInstance().register(activity, listener, new Runnable() {
            @Override
            public void run() {
                remove(successListeners, r);
            }
        });
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        return addFailure(new Registered<OnFailureListener>(listener, null));
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return addFailure(new Registered<OnFailureListener>(listener, executor));
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Activity activity, OnFailureListener listener) {
        final Registered<OnFailureListener> r = new Registered<OnFailureListener>(listener, null);
        addFailure(r);
        ListenerRegistry.getInstance().register(activity, listener, new Runnable() {
            @Override
            public void run() {
                remove(failureListeners, r);
            }
        });
        return this;
    }

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        synchronized (lock) {
            progressListeners.add(new Registered<OnProgressListener<? super ResultT>>(listener, null));
        }
        return this;
    }

    private StorageTask<ResultT> addSuccess(Registered<OnSuccessListener<? super ResultT>> r) {
        boolean succeeded;
        synchronized (lock) {
            successListeners.add(r);
            succeeded = complete && exception == null;
        }
        if (succeeded) {
            deliverSuccess(r);
        }
        return this;
    }

    private StorageTask<ResultT> addFailure(Registered<OnFailureListener> r) {
        boolean failed;
        synchronized (lock) {
            failureListeners.add(r);
            failed = complete && exception != null;
        }
        if (failed) {
            deliverFailure(r);
        }
        return this;
    }

    private void deliverSuccess(final Registered<OnSuccessListener<? super ResultT>> r) {
        r.dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (isRegistered(successListeners, r)) {
                    r.listener.onSuccess(getResult());
                }
            }
        });
    }

    private void deliverFailure(final Registered<OnFailureListener> r) {
        r.dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (isRegistered(failureListeners, r)) {
                    r.listener.onFailure(getException());
                }
            }
        });
    }

    private <L> List<Registered<L>> copy(List<Registered<L>> list) {
        synchronized (lock) {
            return new ArrayList<>(list);
        }
    }

    private <L> boolean isRegistered(List<Registered<L>> list, Registered<L> r) {
        synchronized (lock) {
            return list.contains(r);
        }
    }

    private <L> void remove(List<Registered<L>> list, Registered<L> r) {
        synchronized (lock) {
            list.remove(r);
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public ResultT getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    @Override
    public <X extends Throwable> ResultT getResult(Class<X> exceptionType) throws X {
        synchronized (lock) {
            // Checks the requested type against the raw exception, not against a StorageException
            // wrapper as Firebase would.
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
        }
        return getResult();
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            // Is true whenever the stored exception is a CancellationException, so run throwing
            // one counts as a cancel even when cancel was never called.
            return exception instanceof CancellationException;
        }
    }

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    /**
     * A listener with the dispatcher that calls it: the main thread, or the executor given.
     */
    private static final class Registered<L> {
        final L listener;
        final CallbackDispatcher dispatcher;

        Registered(L listener, Executor executor) {
            this.listener = listener;
            this.dispatcher = new CallbackDispatcher(executor);
        }
    }
}
