/*
 * Stand-in for Firebase phone sign-in (a service that is not rebuilt here): it sends no SMS.
 * Only the members the app calls.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * verifyPhoneNumber makes a random 6-digit code for the number instead of sending it, and reports
 * onCodeSent on the main thread. A test or a run reads the code with {@link #lastCode(String)}.
 */
public class PhoneAuthProvider {
    private static final Map<String, String> codesByNumber = new HashMap<>();
    static final Map<String, String> codesById = new HashMap<>();

    /** The last code made for this number, exactly as passed to setPhoneNumber (e.g. "+91..."); null if none. */
    public static synchronized String lastCode(String phoneNumber) {
        return codesByNumber.get(phoneNumber);
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            codesByNumber.put(options.phoneNumber, code);
            codesById.put(verificationId, code);
        }
        final OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        // Only onCodeSent is ever called; Firebase can also call onVerificationCompleted or
        // onVerificationFailed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
