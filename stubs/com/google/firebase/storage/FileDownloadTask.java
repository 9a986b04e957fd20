/*
 * Stand-in for com.google.firebase.storage.FileDownloadTask (Firebase Storage, not served by the
 * registry): copies an object of the bucket's folder into a local file, publishing the bytes
 * copied so far. It fails when the object is missing or the task is cancelled; a failed copy
 * leaves no partial data behind.
 */
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CancellationException;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    private static final int CHUNK = 8 * 1024;

    private final StorageReference reference;
    private final File destination;

    FileDownloadTask(StorageReference reference, File destination) {
        this.reference = reference;
        this.destination = destination;
    }

    @Override
    TaskSnapshot run() throws Exception {
        File object = reference.getObjectFile();
        if (object == null || !object.isFile()) {
            throw new FileNotFoundException("Object does not exist at location " + reference.getPath());
        }
        long copied = 0;
        boolean done = false;
        try (InputStream in = new FileInputStream(object); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[CHUNK];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (isCancelRequested()) {
                    throw new CancellationException("The download was cancelled");
                }
                out.write(buffer, 0, n);
                copied += n;
                publishProgress(new TaskSnapshot(copied));
            }
            done = true;
        } finally {
            if (!done) {
                destination.delete();
            }
        }
        return new TaskSnapshot(copied);
    }

    @Override
    public String toString() {
        return "download of " + reference + " to " + destination;
    }

    public static class TaskSnapshot {
        private final long bytesTransferred;

        TaskSnapshot(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }
    }
}
