package com.google.android.gms.internal.firebase_auth_api;

/**
 * A reply body that could not be turned into the asked type.
 */
public class fi extends Exception {
    /**
     * qk.a throws this when the type is unsupported or the reply cannot be built or parsed.
     */
    public fi(String message) {
        super(message);
    }

    public fi(String message, Throwable cause) {
        super(message, cause);
    }
}
