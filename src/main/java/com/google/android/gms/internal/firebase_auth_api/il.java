package com.google.android.gms.internal.firebase_auth_api;

/**
 * Takes ll's answer: the parsed reply of a 2xx answer, or the error text of any other.
 */
public interface il {
    void a(sk result);

    /**
     * Receives only the error text, with no reply object.
     */
    void e(String error);
}
