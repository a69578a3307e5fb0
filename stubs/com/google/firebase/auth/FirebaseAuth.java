/*
 * Stand-in for Firebase phone sign-in (a service that is not rebuilt here): it sends no SMS.
 * Only the members the app calls.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

/** Signs in only with the code that verifyPhoneNumber made for the credential's verification id. */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * The task is already complete here; Firebase completes it only after a server call.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String expected = null;
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phone = (PhoneAuthCredential) credential;
            synchronized (PhoneAuthProvider.class) {
                expected = PhoneAuthProvider.codesById.get(phone.verificationId);
            }
            if (expected != null && expected.equals(phone.getSmsCode())) {
                return Tasks.forResult(new AuthResult() { });
            }
        }
        return Tasks.forException(new FirebaseException("The verification code is invalid."));
    }
}
