/*
 * Tests the Forgot screen, reached through Login's "Forgot password?" link. It checks that a reset
 * request is posted to customer.php with type forgot and that the reply's message is shown as a
 * toast. Blank input or no network must send nothing, and back must return to Login. Each test
 * first restarts the backend with an empty data folder, and it reuses LoginTest's host and its
 * toast and withText helpers.
 */
package com.talmerel.futurescope;

import static com.naya.devamapp.Backend.idleFor;
import static com.naya.devamapp.Backend.nextStarted;
import static com.naya.devamapp.Backend.reply;
import static com.talmerel.futurescope.LoginTest.toast;
import static com.talmerel.futurescope.LoginTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.naya.devamapp.Backend;
import com.naya.devamapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.chart.SessionHelper;
import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
    }

    /** Forgot as the app opens it: from Login's "reset" link. */
    private static Forgot open() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        withText(login.findViewById(android.R.id.content), "Forgot password?").performClick();
        // Login starts Forgot through an intent. Opening that intent builds the Forgot activity
        // the tests drive.
        return (Forgot) Backend.open(nextStarted(1000)).get();
    }

    @Test
    public void resetRequestIsPostedAndReplyMessageShown() {
        // The fourth argument files the reply under the forgot type, so a request posted with type
        // forgot receives it.
        reply(LoginTest.HOST, "/api/customer.php", "forgot", "{\"error\":\"false\",\"msg\":\"A new password was sent to your mobile.\"}");
        Forgot forgot = open();
        ((EditText) forgot.findViewById(R.id.forgot_user)).setText(" 9000000001 ");
        forgot.findViewById(R.id.forgot_btn).performClick();
        toast("A new password was sent to your mobile.");
        StandInServer.Recorded r = server.last("customer.php");
        assertEquals("forgot", r.field("type"));
        assertEquals("9000000001", r.field("username"));
        // Only the presence of the Authnew header is checked, not its value.
        assertNotNull(r.headers.get("Authnew"));
    }

    @Test
    public void blankOrOfflineSendsNothingAndBackReturnsToLogin() {
        Forgot forgot = open();
        // The id field is still empty here, so the click is refused with a toast.
        forgot.findViewById(R.id.forgot_btn).performClick();
        assertEquals("Id Field is Blank.", ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // From here on, the device reports no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) forgot.findViewById(R.id.forgot_user)).setText("asha");
        forgot.findViewById(R.id.forgot_btn).performClick();
        assertEquals(forgot.getString(R.string.internet_unavailable),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Waits so that any request would have reached the server before last() is read. Null
        // means no customer.php request came.
        idleFor(300);
        assertNull(server.last("customer.php"));
        // Back starts Login and finishes Forgot.
        forgot.onBackPressed();
        assertEquals(Login.class.getName(), nextStarted(1000).getComponent().getClassName());
        assertTrue(forgot.isFinishing());
    }
}
