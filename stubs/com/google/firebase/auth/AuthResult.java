/*
 * Stand-in for Firebase phone sign-in (a service that is not rebuilt here): it sends no SMS.
 * Only the members the app calls.
 */
package com.google.firebase.auth;

/** What a successful sign-in returns; the app reads nothing from it. */
public interface AuthResult {
}
