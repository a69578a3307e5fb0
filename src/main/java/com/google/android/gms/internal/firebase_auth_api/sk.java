package com.google.android.gms.internal.firebase_auth_api;

import org.json.JSONException;

/**
 * A reply that fills itself from the JSON text of an answer.
 */
public interface sk {
    /**
     * Fills this object in place. A JSON error reaches qk.a, which wraps it as fi.
     */
    void a(String json) throws JSONException;
}
