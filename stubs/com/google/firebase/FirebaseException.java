/*
 * Stand-in for Firebase's base exception (the Firebase libraries are not used here: see
 * messaging/FirebaseMessaging.java). Only what the app calls.
 */
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
