/*
 * Tests the Login screen. It checks the posted login request and what a good reply stores in
 * teraSession. It also covers the messages for a wrong reply, a failed request, blank fields and
 * no network, and the links to Register, Forgot and exit. HOST, toast and withText are
 * package-visible so ForgotTest can reuse them. Each test restarts the backend with an empty data
 * folder and points SessionHelper at the application before building Login.
 */
package com.talmerel.futurescope;

import static com.naya.devamapp.Backend.idleUntil;
import static com.naya.devamapp.Backend.nextStarted;
import static com.naya.devamapp.Backend.prefs;
import static com.naya.devamapp.Backend.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvora.lexa4801.ExitActivity;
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
public class LoginTest {
    /**
     * Host under which customer.php replies are filed, both here and in ForgotTest.
     */
    static final String HOST = "service.example";
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
    }

    /** Login as Launcher starts it: no extras. */
    private static Login open() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for a toast with exactly this text. */
    static void toast(String text) {
        // Looks only at the latest toast, so an earlier toast with this text no longer counts once
        // another has replaced it. Fails after five seconds.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** The view in the tree that shows this text (the layouts' links have no id). */
    static View withText(View v, String text) {
        // contentEquals lets a styled CharSequence match the plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Searches depth-first in child order, so the first match wins, and null means no view
        // shows the text.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void goodCredentialsStoreSessionAndTokenThenOpenSplash() {
        // Filed under the login type, so a request posted with type login receives this reply.
        reply(HOST, "/api/customer.php", "login", "{\"error\":\"false\",\"id\":\"7\",\"fullname\":\"Asha Rao\","
                + "\"username\":\"asha\",\"mobile\":\"9000000001\",\"email\":\"a@x.example\"}");
        Login login = open();
        // Spaces around the username are typed on purpose, because the request and the session
        // must hold it trimmed.
        type(login, R.id.user_id, " asha ");
        type(login, R.id.user_pwd, "secret");
        login.findViewById(R.id.login_btn).performClick();
        // On success, Launcher is started again and Login finishes.
        assertEquals(Launcher.class.getName(), nextStarted(5000).getComponent().getClassName());
        assertTrue(login.isFinishing());
        StandInServer.Recorded r = server.last("customer.php");
        assertEquals("login", r.field("type"));
        assertEquals("asha", r.field("username"));
        assertEquals("secret", r.field("password"));
        SharedPreferences s = prefs("teraSession");
        assertEquals("7", s.getString("uId", null));
        assertEquals("Asha Rao", s.getString("uFullName", null));
        assertEquals("asha", s.getString("uUserName", null));
        assertEquals("9000000001", s.getString("uMobile", null));
        assertEquals("a@x.example", s.getString("uEmail", null));
        // The stored uTokenValue is exactly the Authnew value the login request carried, and it is
        // at least 100 characters long.
        assertEquals(r.headers.get("Authnew"), s.getString("uTokenValue", null));
        assertTrue(s.getString("uTokenValue", "").length() >= 100);
    }

    @Test
    public void wrongCredentialsOrServerFailureShowTheirMessageAndStoreNothing() {
        // With error true, the error_msg text is shown as a toast.
        reply(HOST, "/api/customer.php", "login", "{\"error\":\"true\",\"error_msg\":\"Invalid user name or password\"}");
        Login login = open();
        type(login, R.id.user_id, "asha");
        type(login, R.id.user_pwd, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        toast("Invalid user name or password");
        // No reply file at all: Volley's error text is shown.
        Backend.start();
        // start() swapped in a new empty data folder, so this click finds no login reply file.
        login.findViewById(R.id.login_btn).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast().contains("ClientError"), 5000);
        assertFalse(login.isFinishing());
        // Neither attempt started an activity or stored a uId or token.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(prefs("teraSession").getString("uId", null));
        assertNull(prefs("teraSession").getString("uTokenValue", null));
    }

    @Test
    public void blankFieldsAreRefusedWithoutARequest() {
        Login login = open();
        login.findViewById(R.id.login_btn).performClick();
        // The empty id is refused first, and focus moves to that field.
        assertEquals("Id Field is Blank.", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.user_id).hasFocus());
        type(login, R.id.user_id, "asha");
        // A password of only spaces is refused the same way as an empty one.
        type(login, R.id.user_pwd, "   ");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("Password Field is Blank.", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.user_pwd).hasFocus());
        // Waits so that any request would have arrived; none should have.
        Backend.idleFor(300);
        assertNull(server.last("customer.php"));
    }

    @Test
    public void offlineShowsInternetUnavailableWithoutARequest() {
        Login login = open();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the button shows the internet_unavailable dialog instead of
        // posting.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, R.id.user_id, "asha");
        type(login, R.id.user_pwd, "secret");
        login.findViewById(R.id.login_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(login.getString(R.string.internet_unavailable),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        Backend.idleFor(300);
        assertNull(server.last("customer.php"));
    }

    @Test
    public void linksOpenRegisterAndForgotAndBackExits() {
        Login login = open();
        View root = login.findViewById(android.R.id.content);
        withText(root, "New user? Register").performClick();
        assertEquals(Register.class.getName(), nextStarted(1000).getComponent().getClassName());
        // Register opens and Login finishes, so a new Login is built for each following link.
        assertTrue(login.isFinishing());
        Login again = open();
        withText(again.findViewById(android.R.id.content), "Forgot password?").performClick();
        assertEquals(Forgot.class.getName(), nextStarted(1000).getComponent().getClassName());
        Login third = open();
        third.onBackPressed();
        // Back from Login starts ExitActivity.
        assertEquals(ExitActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void storedSessionGoesBackToSplash() {
        // With a stored uId, Login starts Launcher straight away during setup and finishes,
        // starting nothing else.
        prefs("teraSession").edit().putString("uId", "7").commit();
        Login login = open();
        assertEquals(Launcher.class.getName(), nextStarted(1000).getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(login.isFinishing());
    }
}
