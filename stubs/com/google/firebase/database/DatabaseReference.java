/*
 * Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not
 * served by the registry): a path in the JSON document. A value listener gets the data at the path
 * once, on the main thread, after it is added, unless it is removed first; when the document
 * cannot be read it gets onCancelled instead.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {

    private static final Set<ValueEventListener> attached = new HashSet<>();

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        synchronized (attached) {
            attached.add(listener);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (attached) {
                    if (!attached.contains(listener)) {
                        return;
                    }
                }
                DataSnapshot snapshot;
                try {
                    snapshot = new DataSnapshot(null, database.readDocument()).child(path);
                } catch (Exception e) {
                    listener.onCancelled(DatabaseError.fromException(e));
                    return;
                }
                listener.onDataChange(snapshot);
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (attached) {
            attached.remove(listener);
        }
    }
}
