/*
 * Stand-in for com.google.firebase.storage.StorageMetadata (Firebase Storage, not served by the
 * registry): what is known of an object, here its size.
 */
package com.google.firebase.storage;

public class StorageMetadata {

    private final long sizeBytes;

    StorageMetadata(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }
}
