/*
 * Tests the phone-code step that follows registration. Verification is opened with the extras
 * Register passes, either from a real registration through RegisterTest or from the same intent
 * built directly. The code that was sent is read back with PhoneAuthProvider.lastCode, so a test
 * can enter it or a code sure to differ. A correct code must store the account and token in
 * "teraSession" and open Launcher, and a wrong or blank one must store nothing.
 */
package com.talmerel.futurescope;

import static com.naya.devamapp.Backend.idleUntil;
import static com.naya.devamapp.Backend.nextStarted;
import static com.naya.devamapp.Backend.prefs;
import static com.talmerel.futurescope.LoginTest.toast;
import static com.talmerel.futurescope.LoginTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OtpView;
import com.naya.devamapp.Backend;
import com.naya.devamapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.chart.SessionHelper;
import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    /**
     * The mobile extra 9000000001 written with a +91 prefix; lastCode is looked up under this
     * form.
     */
    private static final String PHONE = "+919000000001";
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
    }

    /** The extras Register passes for a new account. */
    private static Intent asRegisterOpensIt() {
        return new Intent(RuntimeEnvironment.getApplication(), Verification.class).putExtra("id", "42")
                .putExtra("fullName", "Asha Rao").putExtra("userName", "asha").putExtra("mobile", "9000000001")
                .putExtra("email", "a@x.example").putExtra("token", "T0KEN");
    }

    /** Verification as Register opens it; waits until the stand-in has sent the code. */
    private static Verification open(Intent intent) {
        Verification v = (Verification) Backend.open(intent).get();
        idleUntil(() -> !v.verificationId.isEmpty(), 2000);
        return v;
    }

    private static void enter(Verification v, String code) {
        ((OtpView) v.findViewById(R.id.otp_view)).setText(code);
        v.findViewById(R.id.otpbttnverify).performClick();
    }

    @Test
    public void sentCodeSignsInStoresSessionAndTokenAndOpensSplash() {
        Verification v = open(RegisterTest.registerAs(RegisterTest.open()));
        // Read from the register post before the code is entered, for comparison with the token
        // stored after sign-in.
        String sentToken = server.last("customer.php").headers.get("Authnew");
        String code = PhoneAuthProvider.lastCode(PHONE);
        assertNotNull(code);
        enter(v, code);
        assertEquals(Launcher.class.getName(), nextStarted(2000).getComponent().getClassName());
        assertEquals("Successfully verified", ShadowToast.getTextOfLatestToast());
        SharedPreferences s = prefs("teraSession");
        assertEquals("42", s.getString("uId", null));
        assertEquals("Asha Rao", s.getString("uFullName", null));
        assertEquals("asha", s.getString("uUserName", null));
        assertEquals("9000000001", s.getString("uMobile", null));
        assertEquals("a@x.example", s.getString("uEmail", null));
        // uRCode has no matching extra and is stored as an empty string rather than left absent.
        assertEquals("", s.getString("uRCode", null));
        assertEquals(sentToken, s.getString("uTokenValue", null));
    }

    @Test
    public void wrongOrEmptyCodeIsRefusedAndStoresNothing() {
        Verification v = open(asRegisterOpensIt());
        // A single space counts as blank, as in Register's form checks.
        enter(v, " ");
        assertEquals("Otp field is blank.", ShadowToast.getTextOfLatestToast());
        String code = PhoneAuthProvider.lastCode(PHONE);
        // Picks a six-digit code that must differ from the one sent: 111111 when the sent code is
        // 000000, otherwise 000000.
        enter(v, code.equals("000000") ? "111111" : "000000");
        toast("Incorrect OTP.");
        // After a failed attempt the verify button is shown again and the progress bar is hidden,
        // so the user can retry.
        assertEquals(View.VISIBLE, v.findViewById(R.id.otpbttnverify).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.otppbarverify).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(prefs("teraSession").getString("uId", null));
        assertNull(prefs("teraSession").getString("uTokenValue", null));
    }

    @Test
    public void backAndLoginLinkGoToLogin() {
        Verification v = open(asRegisterOpensIt());
        v.onBackPressed();
        assertEquals(Login.class.getName(), nextStarted(1000).getComponent().getClassName());
        // Back and the link each queue their own Login intent, and these are read one after the
        // other.
        withText(v.findViewById(android.R.id.content), "Back to login").performClick();
        assertEquals(Login.class.getName(), nextStarted(1000).getComponent().getClassName());
    }
}
