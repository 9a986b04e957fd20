/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication, not served by the
 * registry): a signed-in user, known by its id.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
