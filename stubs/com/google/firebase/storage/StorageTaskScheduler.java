/*
 * Stand-in for com.google.firebase.storage.StorageTaskScheduler (Firebase Storage, not served by
 * the registry): the background threads that run storage work and, when no other thread is asked
 * for, the callbacks.
 */
package com.google.firebase.storage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs storage tasks on three single-thread daemon executors (downloads, commands, callbacks)
 * reached through one shared static instance, so tasks of one kind run one at a time in the order
 * given.
 */
public class StorageTaskScheduler {

    private static final StorageTaskScheduler INSTANCE = new StorageTaskScheduler();

    private final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor(daemon("FirebaseStorage-download"));
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor(daemon("FirebaseStorage-command"));
    private final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor(daemon("FirebaseStorage-callbacks"));

    public static StorageTaskScheduler getInstance() {
        return INSTANCE;
    }

    public void scheduleCallback(Runnable task) {
        callbackExecutor.execute(task);
    }

    void scheduleCommand(Runnable task) {
        commandExecutor.execute(task);
    }

    void scheduleDownload(Runnable task) {
        downloadExecutor.execute(task);
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }
}
