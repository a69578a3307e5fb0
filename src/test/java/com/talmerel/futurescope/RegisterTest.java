/*
 * Drives Register through Robolectric against the StandInServer from Backend.start(). The tests
 * cover the form post and hand-off to Verification, an error the server reports, the blank-field
 * checks and the offline path. Register is always reached as a user reaches it, through Login's
 * register link. open() and registerAs() are package-visible so that VerificationTest can chain a
 * real registration into its own flow.
 */
package com.talmerel.futurescope;

import static com.naya.devamapp.Backend.idleFor;
import static com.naya.devamapp.Backend.nextStarted;
import static com.naya.devamapp.Backend.reply;
import static com.talmerel.futurescope.LoginTest.toast;
import static com.talmerel.futurescope.LoginTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
public class RegisterTest {
    /**
     * Inputs in the order the screen checks them; FIELDS[i] pairs with VALUES[i] and with the i-th
     * blank-field message, so the arrays must keep the same order and length.
     */
    private static final int[] FIELDS = {R.id.reg_full_name, R.id.reg_user_name, R.id.reg_mobile, R.id.reg_email, R.id.reg_pwd};
    private static final String[] VALUES = {"Asha Rao", "asha", "9000000001", "a@x.example", "secret"};
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
    }

    /** Register as the app opens it: from Login's "register" link. */
    static Register open() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        withText(login.findViewById(android.R.id.content), "New user? Register").performClick();
        // The click only queues a start intent; Backend.open builds the Register activity from it.
        return (Register) Backend.open(nextStarted(1000)).get();
    }

    static void fill(Activity a, int count) {
        // Fields from index count onward get a single space, not empty text, so the screen must
        // treat whitespace as blank. With count 2, full name and user name are filled and the
        // other three hold a space.
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) a.findViewById(FIELDS[i])).setText(i < count ? VALUES[i] : " ");
        }
    }

    /** Fills and sends the form; returns the Verification intent it opens. */
    static Intent registerAs(Register reg) {
        // Set before the click so that the answer is in place for the post with type register; its
        // id 42 is what the Verification intent must carry.
        reply(LoginTest.HOST, "/api/customer.php", "register", "{\"error\":\"false\",\"id\":\"42\",\"msg\":\"Registered\"}");
        fill(reg, FIELDS.length);
        reg.findViewById(R.id.register_btn).performClick();
        // A longer wait than elsewhere, since the start follows a network round trip.
        return nextStarted(5000);
    }

    @Test
    public void filledFormIsPostedAndOpensVerificationWithTheAccount() {
        Register reg = open();
        Intent next = registerAs(reg);
        assertEquals(Verification.class.getName(), next.getComponent().getClassName());
        assertTrue(reg.isFinishing());
        StandInServer.Recorded r = server.last("customer.php");
        assertEquals("register", r.field("type"));
        assertEquals("Asha Rao", r.field("fullname"));
        assertEquals("asha", r.field("username"));
        assertEquals("9000000001", r.field("mobile"));
        assertEquals("a@x.example", r.field("email"));
        assertEquals("secret", r.field("password"));
        assertEquals("42", next.getStringExtra("id"));
        assertEquals("Asha Rao", next.getStringExtra("fullName"));
        assertEquals("asha", next.getStringExtra("userName"));
        assertEquals("9000000001", next.getStringExtra("mobile"));
        assertEquals("a@x.example", next.getStringExtra("email"));
        // The token passed on must equal what the app sent in the Authnew header of the register
        // post.
        assertEquals(r.headers.get("Authnew"), next.getStringExtra("token"));
    }

    @Test
    public void serverErrorShowsItsMessageAndStays() {
        reply(LoginTest.HOST, "/api/customer.php", "register", "{\"error\":\"true\",\"error_msg\":\"User name already taken\"}");
        Register reg = open();
        fill(reg, FIELDS.length);
        reg.findViewById(R.id.register_btn).performClick();
        toast("User name already taken");
        assertFalse(reg.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void blankFieldsAreRefusedInOrderAndOfflineSendsNothing() {
        Register reg = open();
        String[] messages = {"Full Name Field is Blank.", "User Name Field is Blank.", "Mobile Field is Blank.",
                "Email Field is Blank.", "Password Field is Blank."};
        for (int i = 0; i < FIELDS.length; i++) {
            // On pass i only the first i fields are filled, so field i is the first blank one:
            // pass 0 expects the full-name message and pass 4 the password one.
            fill(reg, i);
            reg.findViewById(R.id.register_btn).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            assertTrue(messages[i], reg.findViewById(FIELDS[i]).hasFocus());
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network while the form is complete, so only the connectivity check
        // can stop the send.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill(reg, FIELDS.length);
        reg.findViewById(R.id.register_btn).performClick();
        assertEquals(reg.getString(R.string.internet_unavailable),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Gives any request still in flight time to arrive before asserting that none was
        // recorded.
        idleFor(300);
        assertNull(server.last("customer.php"));
    }
}
