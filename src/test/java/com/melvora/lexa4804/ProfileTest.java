package com.melvora.lexa4804;

import static com.naya.devamapp.Backend.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.naya.devamapp.*;
import com.suke.widget.SwitchButton;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import app.chart.SessionHelper;
import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
        // Name, mobile and user id are read from these prefs. The id "7" is expected back in every
        // request's id field.
        prefs("teraSession").edit().putString("uId", "7").putString("uFullName", "Asha Rao").putString("uMobile", "9000000001").commit();
        // The three flags set to "1" enable the standard, starline and gali histories; the
        // roulette card has no flag set here and stays hidden.
        prefs("orgDetails").edit().putString("mtkgame", "1").putString("strgame", "1").putString("gdgame", "1").commit();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * ids holds the first input, the second input and the button that submits them, in that order.
     */
    private static void change(Activity a, int[] ids, String one, String two) {
        ((TextView) a.findViewById(ids[0])).setText(one);
        ((TextView) a.findViewById(ids[1])).setText(two);
        a.findViewById(ids[2]).performClick();
    }

    private static final int[] PROFILE = {R.id.new_password_input, R.id.confirm_password_input, R.id.change_password_button};
    private static final int[] EDIT = {R.id.oldPasswordInput, R.id.newPasswordInput, R.id.updateButton};

    @Test
    public void showsTheUserSwitchesNoticesAndChangesThePassword() {
        // The profile screen asks service.example, while MProfile later asks games.example. Each
        // needs its own reply.
        reply("service.example", "/api/check_avail_amount.php", "{\"avail_amount\":\"1234.5\"}");
        reply("service.example", "/api/customer.php", "change_pass", "{\"error\":\"false\",\"msg\":\"Password updated\"}");
        // The test subscribes to the topic first, so the later assertion shows that turning the
        // switch off unsubscribes.
        FirebaseMessaging.getInstance().subscribeToTopic("realmatka");
        Profile p = Robolectric.buildActivity(Profile.class).setup().get();
        assertEquals("Asha Rao 9000000001", text(p, R.id.name_text) + " " + text(p, R.id.mobile_text));
        // A balance of 1234.5 is shown as whole rupees with a thousands separator, "₹1,234", with
        // the fraction dropped.
        idleUntil(() -> text(p, R.id.wallet_amount_text).equals("\u20B91,234"), 8000);

        SwitchButton notify = p.findViewById(R.id.notify_switch);
        for (String state : new String[]{"1", "0"}) {
            // Clearing the server between toggles makes last() return the request caused by this
            // toggle, not the one before it.
            server.clear();
            notify.setChecked(state.equals("1"));
            idleUntil(() -> server.last("notify_me.php") != null, 8000);
            // Each toggle sends notify_me as "1" or "0" together with the user id.
            assertEquals(state + " 7", server.last("notify_me.php").field("notify_me") + " " + server.last("notify_me.php").field("id"));
        }
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("realmatka"));

        change(p, PROFILE, "s3cret", "s3cret");
        idleUntil(() -> "Password updated".equals(ShadowToast.getTextOfLatestToast()), 8000);
        StandInServer.Recorded r = server.last("customer.php");
        // The password goes out as a change_pass form with the user id, over a secure connection.
        assertEquals("change_pass 7 s3cret", r.field("type") + " " + r.field("id") + " " + r.field("password"));
        assertTrue(r.secure);

        p.findViewById(R.id.edit_profile_card).performClick();
        // The reply is registered before MProfile starts, because it posts to games.example rather
        // than service.example.
        reply("games.example", "/api/customer.php", "change_pass", "{\"error\":\"false\",\"msg\":\"Changed\"}");
        MProfile m = Backend.<MProfile>open(nextStarted(1000)).get();
        change(m, EDIT, "n3w", "n3w");
        idleUntil(() -> "Changed".equals(ShadowToast.getTextOfLatestToast()), 8000);
        assertEquals("games.example n3w", server.last("customer.php").host + " " + server.last("customer.php").field("password"));
        assertTrue(server.last("customer.php").secure);
    }

    @Test
    public void cardsOpenTheEnabledHistoriesAndThePaymentMethods() {
        Profile p = Robolectric.buildActivity(Profile.class).setup().get();
        assertEquals(View.GONE, p.findViewById(R.id.roulette_history_card).getVisibility());
        int[] cards = {R.id.standard_history_card, R.id.starline_history_card, R.id.gali_history_card,
                R.id.bank_card, R.id.paytm_card, R.id.gpay_card, R.id.phonepe_card};
        String[] opened = {"GameHistory1 Standard Bid History", "GameHistory2 Starline Bid History",
                "GameHistory4 GaliDesawar Bid History", "Kyc bank", "Kyc paytm", "Kyc gpay", "Kyc pnpe"};
        for (int k = 0; k < cards.length; k++) {
            p.findViewById(cards[k]).performClick();
            Intent i = nextStarted(1000);
            // The history screens carry their label in "type" and the KYC screens in "gameTitle",
            // so whichever extra is present is read.
            String extra = i.hasExtra("type") ? i.getStringExtra("type") : i.getStringExtra("gameTitle");
            // The regex strips the package and keeps the simple class name.
            assertEquals(opened[k], i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + extra);
            assertEquals(Profile.class.getName(), i.getStringExtra("from"));
        }
        p.onBackPressed();
        assertEquals(Dashboard.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void emptyMismatchedOrRefusedPasswordsAreReported() {
        reply("service.example", "/api/customer.php", "change_pass", "{\"error\":\"true\",\"msg\":\"Wrong user\"}");
        // The empty balance reply is for a profile that must still open and take input without a
        // usable amount.
        reply("service.example", "/api/check_avail_amount.php", "{\"avail_amount\":\"\"}");
        Profile p = Robolectric.buildActivity(Profile.class).setup().get();
        idleUntil(() -> server.last("check_avail_amount.php") != null, 8000);
        // The short idle lets the balance reply settle, so its toast cannot replace the toasts
        // checked next.
        idleFor(300);
        change(p, PROFILE, "abc", "");
        // An empty confirmation and a mismatch are caught on the device and shown at once. The
        // test reads the toast without waiting for it.
        assertEquals(p.getString(R.string.confirm_password_required), ShadowToast.getTextOfLatestToast());
        change(p, PROFILE, "abc", "abd");
        assertEquals(p.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());
        MProfile m = Robolectric.buildActivity(MProfile.class).setup().get();
        change(m, EDIT, "abc", "abd");
        assertEquals(m.getString(R.string.passwordMismatch), ShadowToast.getTextOfLatestToast());

        change(p, PROFILE, "s3cret", "s3cret");
        idleUntil(() -> "Wrong user".equals(ShadowToast.getTextOfLatestToast()), 8000);
        // Only the last submit reached the server, so the two rejected attempts sent nothing.
        assertEquals(1, server.requests().stream().filter(r -> r.path.endsWith("customer.php")).count());
        // The button stays visible after a refusal, so the user can try again.
        assertEquals(View.VISIBLE, p.findViewById(R.id.change_password_button).getVisibility());
    }
}
