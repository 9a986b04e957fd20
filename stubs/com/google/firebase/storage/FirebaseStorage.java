/*
 * Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage, not served by the
 * registry). A bucket "gs://NAME" is the folder NAME under the folder named by the system
 * property firebase.storage.root; without that setting every bucket is empty.
 */
package com.google.firebase.storage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.storage.UrlUtils;

public class FirebaseStorage {

    /** System property naming the folder that holds one folder per bucket. */
    public static final String ROOT_PROPERTY = "firebase.storage.root";

    private static final Map<String, FirebaseStorage> instances = new HashMap<>();

    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    /**
     * url is the bucket's address, "gs://NAME" (the scheme may be left out).
     */
    public static synchronized FirebaseStorage getInstance(String url) {
        String name = url.startsWith("gs://") ? url.substring("gs://".length()) : url;
        name = UrlUtils.normalizePath(name);
        FirebaseStorage storage = instances.get(name);
        if (storage == null) {
            storage = new FirebaseStorage(name);
            instances.put(name, storage);
        }
        return storage;
    }

    public StorageReference getReference(String location) {
        return new StorageReference(this, location);
    }

    /**
     * The bucket's folder, or null when no root folder is set.
     */
    File getBucketDir() {
        String root = System.getProperty(ROOT_PROPERTY);
        return root == null ? null : new File(root, bucket);
    }
}
