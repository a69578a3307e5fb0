/*
 * Tests ll.a against a StandInServer and a bare JDK HttpServer. Each call passes a URL, a supplier
 * of the request body, the il handler below, the reply class Named, and a hook that sets a header
 * on the connection. The tests assert which of the handler's two methods received a value, and
 * what the server recorded from the request.
 */
package com.google.android.gms.internal.firebase_auth_api;

import static com.naya.devamapp.Backend.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.naya.devamapp.Backend;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class llTest {
    private StandInServer server;
    /**
     * Slot 0 holds the name passed to the handler's a and slot 1 the text passed to its e; both
     * start null, so a null slot proves that path was not taken.
     */
    private final String[] got = new String[2];

    /** A reply that keeps its "name" field. */
    public static class Named implements sk {
        String name;

        @Override
        public void a(String json) throws JSONException {
            // getString throws JSONException when the field is missing or the text is not a JSON
            // object.
            name = new JSONObject(json).getString("name");
        }
    }

    private final il handler = new il() {
        @Override
        public void a(sk result) {
            got[0] = ((Named) result).name;
        }

        @Override
        public void e(String error) {
            got[1] = error;
        }
    };

    @Before
    public void setUp() {
        server = Backend.start();
    }

    private void send(String path) {
        ll.a("http://backend.example" + path, () -> new JSONObject().put("q", "asha").toString(), handler, Named.class,
                conn -> conn.setRequestProperty("X-Client", "app"));
    }

    @Test
    public void postsTheJsonAndHandsOnTheParsedReply() {
        reply("backend.example", "/api/lookup.php", "{\"name\":\"Asha\"}");
        send("/api/lookup.php");
        assertEquals("Asha", got[0]);
        assertNull(got[1]);
        StandInServer.Recorded r = server.last("lookup.php");
        assertEquals("{\"q\":\"asha\"}", r.body);
        // Header keys are looked up as Content-type and X-client, with only the first letter upper
        // case, so the recorded header map must be keyed in that form.
        assertEquals("application/json", r.headers.get("Content-type"));
        assertEquals("app", r.headers.get("X-client"));
    }

    @Test
    public void anErrorAnswerOrABadReplyGoesToTheErrorCall() throws IOException {
        send("/api/missing.php");
        assertEquals("No file for backend.example/api/missing.php", got[1]);
        assertNull(got[0]);

        // Reset so the next assertion sees only this call's error.
        got[1] = null;
        reply("backend.example", "/api/lookup.php", "not json");
        send("/api/lookup.php");
        assertTrue(got[1], got[1].startsWith("Unable to parse reply"));
        assertNull(got[0]);

        got[1] = null;
        // Port 0 lets the system choose a free port. The handler answers 500 with length -1, which
        // sends no body at all.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        bare.start();
        try {
            ll.a("http://" + bare.getAddress().getHostString() + ":" + bare.getAddress().getPort() + "/x", () -> "{}", handler, Named.class, conn -> { });
        } finally {
            bare.stop(0);
        }
        assertEquals("", got[1]);
    }
}
