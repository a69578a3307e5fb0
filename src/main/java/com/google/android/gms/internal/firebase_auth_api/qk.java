package com.google.android.gms.internal.firebase_auth_api;

import java.lang.reflect.Type;

import org.json.JSONException;

/**
 * Turns an answer's body into the type ll asks for: the text itself for String, otherwise a new
 * reply of that class filled from the JSON.
 */
public final class qk {
    public static Object a(String body, Type type) throws fi {
        // An identity check: only exactly String returns the raw body.
        if (type == String.class) {
            return body;
        }
        // Parameterized types are not a Class, so they fail here, as do classes that do not
        // implement sk.
        if (!(type instanceof Class) || !sk.class.isAssignableFrom((Class<?>) type)) {
            throw new fi("Unsupported reply type: " + type);
        }
        try {
            // The reply class needs an accessible no-argument constructor. Otherwise the
            // reflective error is wrapped as fi.
            sk reply = (sk) ((Class<?>) type).getDeclaredConstructor().newInstance();
            reply.a(body);
            return reply;
        } catch (JSONException e) {
            throw new fi("Unable to parse reply: " + body, e);
        } catch (ReflectiveOperationException e) {
            throw new fi("Unable to create reply of type " + type, e);
        }
    }
}
