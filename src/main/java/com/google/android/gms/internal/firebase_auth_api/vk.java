package com.google.android.gms.internal.firebase_auth_api;

import java.net.HttpURLConnection;

/**
 * Sets further headers or options on the connection before ll sends the request.
 */
public interface vk {
    /**
     * Changes the given connection in place. Nothing is returned.
     */
    void a(HttpURLConnection connection);
}
