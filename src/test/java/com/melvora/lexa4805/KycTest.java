/*
 * Checks the payout-details screen: which sections it shows for each type extra, how saving posts
 * the entered details and then reloads the user record into the teraSession preferences, and how
 * it behaves offline, without a type, and when the reloaded user is marked trashed. Each test
 * builds the screen with buildActivity and setup, so it is created, started and resumed at once.
 * setUp supplies the backend, the session context and user 7 beforehand.
 */
package com.melvora.lexa4805;

import static com.naya.devamapp.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvora.lexa4801.ExitActivity;
import com.naya.devamapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.chart.SessionHelper;
import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KycTest {
    private static final String API = "app.example";
    /**
     * Bank details travel as one string of three labelled lines. user() escapes the newlines so
     * that the same text survives inside the JSON reply.
     */
    private static final String BANK = "Account Holder : Asha Rao\nAccount Number : 123456\nIfsc Code : SBIN0001";
    /**
     * The order matches the five-character masks in eachTypeShowsItsSectionsAndTitle, position by
     * position.
     */
    private static final int[] SECTIONS = {R.id.paytmLayout, R.id.googlePayLayout, R.id.phonePeLayout, R.id.bankLayout, R.id.addressLayout};
    private StandInServer server;

    @Before
    public void setUp() {
        server = start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
        // uPaytm holds the text null, yet the bank save below still posts paytm as an empty
        // string.
        prefs("teraSession").edit().putString("uId", "7").putString("uPaytm", "null").commit();
    }

    private static Kyc open(String type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Kyc.class).putExtra("type", type);
        return Robolectric.buildActivity(Kyc.class, i).setup().get();
    }

    private static void type(Kyc k, int id, String text) {
        ((EditText) k.findViewById(id)).setText(text);
    }

    /**
     * Builds the customer.php reply as a one-element array. trash is spliced in raw, so callers
     * pass null for an active account and a quoted value for a trashed one.
     */
    private static String user(String trash) {
        return "[{\"id\":\"7\",\"fullname\":\"Asha Rao\",\"uidai\":\"\",\"username\":\"asha\",\"mobile\":\"9000000001\",\"email\":\"a@x.example\","
                + "\"cref_code\":\"R7\",\"photo\":\"\",\"dob\":\"\",\"facebook\":\"\",\"address\":\"\",\"trash\":" + trash + ",\"paytm\":\"\","
                + "\"phonepe\":\"\",\"googlepay\":\"\",\"bank_details\":\"" + BANK.replace("\n", "\\n") + "\",\"notify_me\":\"1\"}]";
    }

    @Test
    public void savingPostsTheBankDetailsAndReloadsTheUser() {
        reply(API, "/api/kyc.php", "{\"error\":\"false\",\"msg\":\"ok\"}");
        reply(API, "/api/customer.php", user("null"));
        Kyc k = open("bank");
        assertEquals("Bank Details", k.getSupportActionBar().getTitle());
        // Before any save, nothing is stored, so the status reads Details Pending.
        assertEquals("Details Pending", ((TextView) k.findViewById(R.id.statusText)).getText().toString());
        type(k, R.id.accountHolderInput, "Asha Rao");
        type(k, R.id.accountNumberInput, "123456");
        type(k, R.id.ifscCodeInput, "SBIN0001");
        k.findViewById(R.id.saveButton).performClick();
        // The wait ends once the reloaded bank_details reach uBank, which happens only after both
        // the save and the reload have answered.
        idleUntil(() -> BANK.equals(prefs("teraSession").getString("uBank", null)), 8000);
        StandInServer.Recorded r = server.last("kyc.php");
        // The save posts type edit together with the session id 7, and the request is recorded as
        // secure.
        assertEquals("edit|7", r.field("type") + "|" + r.field("id"));
        assertEquals(BANK, r.field("bank_details"));
        assertTrue(r.secure);
        assertEquals("", r.field("paytm"));
        // After the save the user record is fetched again with type user_details, and its fullname
        // is stored as uFullName.
        assertEquals("user_details", server.last("customer.php").field("type"));
        assertEquals("Payment Method Added Successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha Rao", prefs("teraSession").getString("uFullName", null));

        // A fresh screen of type all reads the stored details back: the status becomes Details
        // Added and the account field is filled.
        Kyc again = open("all");
        assertEquals("Details Added", ((TextView) again.findViewById(R.id.statusText)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.accountNumberInput)).getText().toString());
    }

    @Test
    public void eachTypeShowsItsSectionsAndTitle() {
        // Each row holds a type extra, a title and a mask over SECTIONS, where 1 means visible.
        // all shows the first four payout sections but not the address section.
        String[][] types = {{"all", "Payment Method", "11110"}, {"paytm", "Paytm Details", "10000"},
                {"gpay", "Google Pay Details", "01000"}, {"pnpe", "Phonepe Details", "00100"}, {"address", "Address Details", "00001"}};
        for (String[] t : types) {
            Kyc k = open(t[0]);
            assertEquals(t[1], k.getSupportActionBar().getTitle());
            for (int i = 0; i < SECTIONS.length; i++) {
                // The message t[0] + i names the type and the section index when an assertion
                // fails.
                assertEquals(t[0] + i, t[2].charAt(i) == '1' ? View.VISIBLE : View.GONE, k.findViewById(SECTIONS[i]).getVisibility());
            }
        }
    }

    @Test
    public void openingWithoutATypeStillShowsTheScreen() {
        // There is no type extra; from names the screen that back should start.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Kyc.class).putExtra("from", "com.melvora.lexa4804.Profile");
        Kyc k = Robolectric.buildActivity(Kyc.class, i).setup().get();
        assertEquals("Details Pending", ((TextView) k.findViewById(R.id.statusText)).getText().toString());
        // Back starts the activity named in from.
        k.onBackPressed();
        assertEquals("com.melvora.lexa4804.Profile", nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void offlineSaveSaysSoAndSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, save shows the offline string; idleFor gives any stray
        // background post time to appear before the null check.
        shadowOf(cm).setActiveNetworkInfo(null);
        Kyc k = open("paytm");
        type(k, R.id.paytmInput, "9000000001");
        k.findViewById(R.id.saveButton).performClick();
        assertEquals(k.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
        idleFor(300);
        assertNull(server.last("kyc.php"));
    }

    @Test
    public void aTrashedAccountIsSignedOutAndNotWrittenBack() {
        reply(API, "/api/kyc.php", "{\"error\":\"true\",\"msg\":\"Not saved\"}");
        // A trash value of the quoted 1 marks the reloaded account as trashed.
        reply(API, "/api/customer.php", user("\"1\""));
        // Seeds an orgDetails entry to prove that the sign-out wipes that file too.
        prefs("orgDetails").edit().putString("gpay", "pay@okaxis").commit();
        Kyc k = open("gpay");
        type(k, R.id.googlePayInput, "asha@okaxis");
        k.findViewById(R.id.saveButton).performClick();
        // Even though the save reply is an error, the screen still reloads the user, so waiting
        // for customer.php is enough.
        idleUntil(() -> server.last("customer.php") != null, 8000);
        assertEquals("asha@okaxis", server.last("kyc.php").field("googlepay"));
        assertEquals("Not saved", ShadowToast.getTextOfLatestToast());
        // A trashed user leads to ExitActivity and clears uId, uFullName and the seeded orgDetails
        // entry, so the fullname from the reply is never stored.
        assertEquals(ExitActivity.class.getName(), nextStarted(8000).getComponent().getClassName());
        idleFor(200);
        assertFalse(prefs("teraSession").contains("uId"));
        assertFalse(prefs("teraSession").contains("uFullName"));
        assertFalse(prefs("orgDetails").contains("gpay"));
    }
}
