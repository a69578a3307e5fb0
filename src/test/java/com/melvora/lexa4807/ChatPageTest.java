/*
 * Tests the chat screen. setUp registers a view reply with one message, builds the screen and
 * waits until its list has an adapter, so each test starts with Hello shown. Sending posts a send
 * request and then reloads the list from the view reply.
 */
package com.melvora.lexa4807;

import static com.naya.devamapp.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.*;

import com.naya.devamapp.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import app.chart.SessionHelper;
import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatPageTest {
    private StandInServer server;
    private ChatPage chat;

    @Before
    public void setUp() {
        server = Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
        prefs("teraSession").edit().putString("uId", "7").commit();
        // Only a view reply is registered here; the sending test adds its own send reply.
        reply("backend.example", "/api/chat.php", "view", "[{\"message\":\"Hello\"}]");
        chat = Robolectric.buildActivity(ChatPage.class).setup().get();
        idleUntil(() -> ((ListView) chat.findViewById(R.id.listView)).getAdapter() != null, 8000);
    }

    private void send(String message) {
        ((TextView) chat.findViewById(R.id.messageInput)).setText(message);
        chat.findViewById(R.id.sendButton).performClick();
    }

    @Test
    public void messagesAreListedAndASentMessageReloadsTheList() {
        ListView list = chat.findViewById(R.id.listView);
        assertEquals("Hello", list.getAdapter().getItem(0));
        // The first load sends type view and u_id from the session.
        assertEquals("view 7", server.last("chat.php").field("type") + " " + server.last("chat.php").field("u_id"));

        // Registering view again with two messages lets the reload after a send show the new one.
        reply("backend.example", "/api/chat.php", "view", "[{\"message\":\"Hello\"},{\"message\":\"When?\"}]");
        reply("backend.example", "/api/chat.php", "send", "{\"error\":\"false\"}");
        // The spaces around the text are trimmed: the send carries When? and the input is cleared.
        send(" When? ");
        idleUntil(() -> list.getAdapter().getCount() == 2, 8000);
        assertEquals("When?", list.getAdapter().getItem(1));
        assertEquals("", ((TextView) chat.findViewById(R.id.messageInput)).getText().toString());
        // The send request is picked out of all recorded requests because the reload that follows
        // it is the last one.
        StandInServer.Recorded sent = server.requests().stream().filter(r -> "send".equals(r.field("type"))).findFirst().get();
        assertEquals("POST 7 When?", sent.method + " " + sent.field("u_id") + " " + sent.field("message"));
    }

    @Test
    public void emptyOrOfflineMessagesAreNotSent() {
        // Clearing makes the empty check cover only this test's sends.
        server.clear();
        // Text of spaces only is dropped before any network check.
        send("   ");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send("hi");
        // When offline, offlineText is shown; the idle then gives any stray request time to be
        // recorded before the emptiness check.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.offlineText).getVisibility());
        idleFor(300);
        assertTrue(server.requests().isEmpty());
    }
}
