package com.google.android.gms.internal.firebase_auth_api;

import org.json.JSONException;

/**
 * A request that writes itself as the JSON body ll sends.
 */
public interface rk {
    /**
     * A JSON error while writing the body passes to the caller unchanged.
     */
    String zza() throws JSONException;
}
