/*
 * Stand-in for Firebase phone sign-in (a service that is not rebuilt here): it sends no SMS.
 * Only the members the app calls.
 */
package com.google.firebase.auth;

/** A verification id paired with the code the user typed (or that was read from the SMS). */
public class PhoneAuthCredential extends AuthCredential {
    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
