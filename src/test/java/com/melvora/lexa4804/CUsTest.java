/*
 * Robolectric test of the CUs contact screen against a StandInServer. The organisation reply fills
 * the phone, email and WhatsApp contacts, and each contact opens its app through an Intent. The
 * compose button mails the typed message with the stored mobile number appended, and back returns
 * to Dashboard.
 */
package com.melvora.lexa4804;

import static com.naya.devamapp.Backend.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.naya.devamapp.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import app.chart.SessionHelper;
import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CUsTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
        // The mobile number is read from this session when the mail is sent and ends the mail
        // body.
        prefs("teraSession").edit().putString("uMobile", "9000000001").commit();
    }

    private static CUs open(String reply) {
        reply("contacts.example", "/api/organisation.php", reply);
        CUs c = Robolectric.buildActivity(CUs.class).setup().get();
        // The latest dialog right after setup is taken to be the loading dialog; once it hides,
        // the organisation reply has been applied to the views.
        Dialog wait = ShadowDialog.getLatestDialog();
        idleUntil(() -> !wait.isShowing(), 8000);
        return c;
    }

    @Test
    public void contactsOpenTheirAppsAndTheVersionIsShown() {
        CUs c = open("[{\"phone\":\"+91 98765 43210\",\"email\":\"help@x.example\",\"whatsapp\":\"+91 98-765\"}]");
        assertEquals("1.0.1", ((TextView) c.findViewById(R.id.app_version)).getText().toString());
        assertEquals("help@x.example", ((TextView) c.findViewById(R.id.cu_email)).getText().toString());
        c.findViewById(R.id.cu_phone).performClick();
        assertEquals("tel:+91 98765 43210", nextStarted(1000).getDataString());
        c.findViewById(R.id.cu_whatsapp).performClick();
        // The link keeps only the digits of the whatsapp field: the plus sign, space and dash are
        // dropped.
        assertEquals("https://api.whatsapp.com/send?phone=9198765&text=Hello Admin", nextStarted(1000).getDataString());
        c.findViewById(R.id.cu_email).performClick();
        // The mail Intent sits inside EXTRA_INTENT, so a chooser was started around it.
        Intent mail = nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " help@x.example", mail.getAction() + " " + mail.getData().getSchemeSpecificPart());
        assertTrue(server.last("organisation.php").secure);
        ((TextView) c.findViewById(R.id.message_view)).setText(" Please call me ");
        c.findViewById(R.id.bt_make_email).performClick();
        mail = nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@x.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Devam Results - Contact Us", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The typed text is trimmed before the details block is appended after a newline.
        assertEquals("Please call me\nMy Details :\n\nMobile No. : 9000000001", mail.getStringExtra(Intent.EXTRA_TEXT));
        c.onBackPressed();
        assertEquals(Dashboard.class.getName(), nextStarted(1000).getComponent().getClassName());
        assertTrue(c.isFinishing());
    }
}
