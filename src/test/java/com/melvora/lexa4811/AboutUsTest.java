/*
 * Drives the AboutUs screen under Robolectric with a filed organisation.php reply. It then checks
 * what the screen shows and which intents its contact views and send button start. The server
 * field is filled only inside load, so server.last can be read only after load has run.
 */
package com.melvora.lexa4811;

import static com.naya.devamapp.Backend.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.naya.devamapp.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import app.chart.SessionHelper;

import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {
    private StandInServer server;

    @Test
    public void contactsOpenTheirAppsAndTheVersionIsShown() {
        // All three contacts are filled, and the loop below expects each of their views to be
        // visible.
        AboutUs a = load("{\"phone\":\"+91 98765 43210\",\"email\":\"help@x.example\",\"whatsapp\":\"+91 98-765\"}");
        assertEquals("1.0.1", ((TextView) a.findViewById(R.id.versionView)).getText().toString());
        // The recorded organisation.php request must have its secure flag set.
        assertTrue(server.last("organisation.php").secure);
        for (int id : new int[]{R.id.contactLayout, R.id.phoneView, R.id.emailView, R.id.whatsappView}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }

        a.findViewById(R.id.phoneView).performClick();
        // The phone number is passed to the dial intent exactly as stored, spaces included.
        assertEquals("tel:+91 98765 43210", nextStarted(1000).getDataString());
        a.findViewById(R.id.whatsappView).performClick();
        // Only the digits of the stored number are kept, so "+91 98-765" becomes 9198765 in the
        // link, followed by a fixed greeting as text.
        assertEquals("https://api.whatsapp.com/send?phone=9198765&text=Hello Admin", nextStarted(1000).getDataString());
        // Both the email view and the send button lead to the same mail. Each click starts a
        // chooser whose EXTRA_INTENT holds the SENDTO intent, addressed to the stored email.
        for (int id : new int[]{R.id.emailView, R.id.sendButton}) {
            a.findViewById(id).performClick();
            Intent mail = nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO + " help@x.example", mail.getAction() + " " + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertEquals("Devam Games - Devam Results", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }

    /** Opens AboutUs on the given organisation.php reply and waits for it to load. */
    private AboutUs load(String org) {
        server = Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
        // The reply is a JSON array holding the one organisation object. It is filed before the
        // activity is built so the request made on setup finds it.
        reply("games-api.example", "/api/organisation.php", "[" + org + "]");
        AboutUs a = Robolectric.buildActivity(AboutUs.class).setup().get();
        // The latest dialog right after setup is taken as the loading dialog. Once it stops
        // showing, the reply has been applied to the screen.
        Dialog wait = ShadowDialog.getLatestDialog();
        idleUntil(() -> !wait.isShowing(), 8000);
        return a;
    }

    @Test
    public void sendPutsTheTypedMessageInTheEmail() {
        AboutUs a = load("{\"phone\":\"\",\"email\":\"help@x.example\",\"whatsapp\":\"\"}");
        ((EditText) a.findViewById(R.id.messageInput)).setText(" Please call me ");
        a.findViewById(R.id.sendButton).performClick();
        Intent mail = nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        // The typed text is trimmed, " Please call me " becomes "Please call me", and it opens the
        // body followed by a newline.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Please call me\n"));
    }
}
