/*
 * Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage, not served by the
 * registry): a path in a bucket whose objects are files in the bucket's folder on this machine.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;

import app.storage.UrlUtils;

public class StorageReference {

    private final FirebaseStorage storage;
    /** Normalized: no leading, trailing or doubled slash; "" is the bucket's root. */
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = UrlUtils.normalizePath(path);
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path + "/" + pathString);
    }

    /**
     * The path from the bucket's root, starting with "/".
     */
    public String getPath() {
        return "/" + path;
    }

    /**
     * Copies the object into destinationFile, reporting progress as it goes.
     */
    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask(this, destinationFile);
        task.queue();
        return task;
    }

    /**
     * Fails with FileNotFoundException when there is no such object.
     */
    public Task<StorageMetadata> getMetadata() {
        final TaskCompletionSource<StorageMetadata> source = new TaskCompletionSource<>();
        StorageTaskScheduler.getInstance().scheduleCommand(new Runnable() {
            @Override
            public void run() {
                File object = getObjectFile();
                if (object != null && object.isFile()) {
                    source.setResult(new StorageMetadata(object.length()));
                } else {
                    source.setException(new FileNotFoundException("Object does not exist at location " + getPath()));
                }
            }
        });
        return source.getTask();
    }

    /**
     * The file that holds this object, or null when the bucket has no folder.
     */
    File getObjectFile() {
        File bucketDir = storage.getBucketDir();
        return bucketDir == null || path.isEmpty() ? null : new File(bucketDir, path);
    }

    @Override
    public String toString() {
        return "gs://" + getPath();
    }
}
