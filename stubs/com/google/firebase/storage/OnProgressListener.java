/*
 * Stand-in for com.google.firebase.storage.OnProgressListener (Firebase Storage, not served by the
 * registry): told of a running task's progress.
 */
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
