/*
 * Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication, not served by the
 * registry): the outcome of a sign-in.
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
