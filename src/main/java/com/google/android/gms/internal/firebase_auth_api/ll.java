/*
 * Sends a JSON request body to a URL and passes the outcome to a handler. On a 2xx status the body
 * text is converted through qk.a into responseType and given to responseHandler.a. On any other
 * status, or on a caught failure, a string goes to responseHandler.e instead. The body is written
 * with a fixed length taken from its encoded bytes, and requestBuilder.a sees the connection
 * before anything is sent.
 */
package com.google.android.gms.internal.firebase_auth_api;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import org.json.JSONException;

public final class ll
{
    /**
     * Treats 200 through 299 as success; for example 204 passes and 300 does not.
     */
    private static final boolean isSuccess(int responseCode) {
        return (responseCode >= 200 && responseCode < 300);
    }
    
    public static void a(String url, rk requestPayload, il responseHandler, Type responseType, vk requestBuilder) {
        // This text reaches the handler only when an UnknownHostException is caught, since that
        // catch sets nothing before the final error call.
        String response = "<<Network Error>>";
        try {
            final HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setDoOutput(true);
            final byte[] contentBytes = requestPayload.zza().getBytes(Charset.defaultCharset());
            final int contentSize = contentBytes.length;
            // Fixed-length streaming needs the exact byte count, so the payload is encoded once
            // and the same array is both measured and written.
            connection.setFixedLengthStreamingMode(contentSize);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setConnectTimeout(60000);
            // Runs after the defaults so it can change them, and before the output stream is
            // opened, after which request properties can no longer be set.
            requestBuilder.a(connection);
            // The buffer is sized to the body so the single write goes out in one piece; closing
            // the stream ends the request body.
            try (final OutputStream out = new BufferedOutputStream(connection.getOutputStream(), contentSize)) {
                out.write(contentBytes, 0, contentSize);
            }
            // Reading the status sends the request and waits for the answer.
            final int responseCode = connection.getResponseCode();
            InputStream body;
            if (isSuccess(responseCode)) {
                body = connection.getInputStream();
            }
            else {
                body = connection.getErrorStream();
                // An error answer with no body has no error stream; its text is then empty.
                if (body == null) {
                    body = new ByteArrayInputStream(new byte[0]);
                }
            }
            final StringBuilder bodyStrBuilder = new StringBuilder();
            try (final BufferedReader reader = new BufferedReader(new InputStreamReader(body, "UTF-8"))) {
                String line = null;
                // readLine drops line breaks, so a multi-line body is joined into a single line.
                while ((line = reader.readLine()) != null) {
                    bodyStrBuilder.append(line);
                }
            }
            final String bodyStr = bodyStrBuilder.toString();
            if (!isSuccess(responseCode)) {
                // A success path returns before reaching the shared error call at the end, so the
                // handler gets exactly one call.
                response = (String) qk.a(bodyStr, String.class);
                responseHandler.e(response);
                return;
            }
            else {
            	final Object returnObject = qk.a(bodyStr, responseType);
                responseHandler.a((sk)returnObject);
                return;
            }
        }
        catch (SocketTimeoutException e) {
            // The handler then gets "TIMEOUT" rather than the exception message.
            response = "TIMEOUT";
        }
        catch (UnknownHostException e) {}
        catch (IOException | JSONException | fi ex) {
            response = ex.getMessage();
        }
        responseHandler.e(response);
    }
}
