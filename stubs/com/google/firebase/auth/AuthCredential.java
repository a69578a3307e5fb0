/*
 * Stand-in for Firebase phone sign-in (a service that is not rebuilt here): it sends no SMS.
 * Only the members the app calls.
 */
package com.google.firebase.auth;

public class AuthCredential {
}
