/*
 * Robolectric tests of the Dashboard home screen against a StandInServer that answers each API
 * path with canned JSON. setUp stores a session user and registers replies for version, profile,
 * balance, games, organisation settings and slider. Single tests swap one reply through version,
 * user or org before opening the screen. The tests cover the loaded home and its stored settings;
 * the version check's redirect, update and maintenance branches; the logged-out, offline and
 * failed-request paths; device registration; every navigation entry; the withdraw window; logout;
 * and the double back press.
 */
package com.melvora.lexa4804;

import static com.naya.devamapp.Backend.idleFor;
import static com.naya.devamapp.Backend.idleUntil;
import static com.naya.devamapp.Backend.nextStarted;
import static com.naya.devamapp.Backend.prefs;
import static com.naya.devamapp.Backend.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melvora.lexa4801.ExitActivity;
import com.melvora.lexa4805.AMoney;
import com.melvora.lexa4805.GameHistory1;
import com.melvora.lexa4805.GameRate;
import com.melvora.lexa4805.Kyc;
import com.melvora.lexa4805.WMoney;
import com.melvora.lexa4805.Wallet;
import com.melvora.lexa4807.ChatPage;
import com.melvora.lexa4811.DefaultApp;
import com.naya.devamapp.Backend;
import com.naya.devamapp.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.chart.SessionHelper;
import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Every reply is registered under this host, with the API path appended.
     */
    private static final String API = "backend.example";
    /**
     * A profile with every field present; user() overrides one field of a copy for each case.
     */
    private static final String USER = "{\"id\":\"7\",\"fullname\":\"Ravi Kumar\",\"uidai\":\"\",\"username\":\"ravi7\",\"mobile\":\"9000000007\","
            + "\"email\":\"ravi@mail.example\",\"cref_code\":\"R7\",\"photo\":\"\",\"dob\":\"\",\"facebook\":\"\",\"address\":\"\",\"trash\":null,"
            + "\"paytm\":\"9000000007\",\"phonepe\":\"\",\"googlepay\":\"\",\"bank_details\":\"\",\"suspend\":\"0\",\"notify_me\":\"1\"}";
    /**
     * Three result states in one list: the first game has all four parts, the second only its open
     * half, and the third the literal string null in every part, which the row shows like missing
     * values.
     */
    private static final String GAMES = "[" + game("1", "Kalyan", "123", "6", "1", "290") + "," + game("2", "Milan Day", "458", "7", "", "")
            + "," + game("3", "Rajdhani", "null", "null", "null", "null") + "]";
    private StandInServer server;

    /**
     * The row result reads open pana, open digit plus close digit, close pana, so 123, 6, 1 and
     * 290 become 123-61-290.
     */
    private static String game(String id, String name, String op, String od, String cd, String cp) {
        return "{\"id\":\"" + id + "\",\"name1\":\"" + name + "\",\"from_time\":\"15:30:00\",\"to_time\":\"17:30:00\",\"open_pana\":\"" + op
                + "\",\"open_digit\":\"" + od + "\",\"close_digit\":\"" + cd + "\",\"close_pana\":\"" + cp + "\",\"force_close\":\"0\",\"game_date\":\"2024-03-05\"}";
    }

    /**
     * Default state: user 7, a version reply with app_action 1 and type 0, a balance of 2450, the
     * three games, a withdraw window covering the whole day, and two slider entries.
     */
    @Before
    public void setUp() {
        server = Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
        prefs("teraSession").edit().putString("uId", "7").commit();
        version("\"app_action\":\"1\",\"type\":\"0\"");
        user(null, null);
        reply(API, "/api/check_avail_amount.php", "{\"avail_amount\":\"2450\"}");
        reply(API, "/api/game_name.php", GAMES);
        org("00:00:00", "23:59:59");
        reply(API, "/api/slider.php", "[{\"id\":\"1\",\"image\":\"a.png\"},{\"id\":\"2\",\"image\":\"b.png\"}]");
    }

    /**
     * The token is static and some tests set it, so it is reset to keep later tests from sending
     * it.
     */
    @After
    public void tearDown() {
        FirebaseMessaging.setToken(null);
    }

    /**
     * The fields text is spliced in raw, so it must be comma-separated JSON members.
     */
    private static void version(String fields) {
        reply(API, "/api/version.php", "[{\"appid\":\"realmatka\",\"app_url\":\"http://app.example/get\"," + fields + "}]");
    }

    /**
     * A null key sends the profile unchanged. Checked JSON exceptions are rethrown unchecked, so
     * callers need no throws clause.
     */
    private static void user(String key, Object value) {
        try {
            JSONObject u = new JSONObject(USER);
            if (key != null) {
                u.put(key, value);
            }
            reply(API, "/api/customer.php", new JSONArray().put(u).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only the withdraw window varies. gd_game 0 hides one card, and the whatsapp value feeds the
     * chat link.
     */
    private static void org(String wopen, String wclose) {
        reply(API, "/api/organisation.php", "[{\"email\":\"help@mail.example\",\"phone\":\"9000000100\",\"whatsapp\":\"+91 90000 00100\","
                + "\"point_per_price\":\"1\",\"min_bid_point\":\"10\",\"min_withdrawal\":\"500\",\"market1\":\"Star Day\",\"market2\":\"\",\"upi\":\"null\","
                + "\"phonepe\":\"\",\"gpay\":\"\",\"paytm\":\"\",\"min_deposit\":\"100\",\"wopen_time\":\"" + wopen + "\",\"wclose_time\":\"" + wclose + "\","
                + "\"matka_game\":\"1\",\"starline_game\":\"1\",\"gd_game\":\"0\",\"roulette_game\":\"1\",\"slider\":\"1\"}]");
    }

    private static Dashboard open() {
        return Robolectric.buildActivity(Dashboard.class).setup().get();
    }

    /** A Dashboard whose home has loaded (settings stored, device registered). */
    private Dashboard home() {
        Dashboard d = open();
        // Waits for both a stored withdraw open time and a recorded device registration; either
        // one alone means the load has not finished.
        idleUntil(() -> prefs("orgDetails").contains("wotime") && server.last("update_profile.php") != null, 8000);
        return d;
    }

    private static RecyclerView list(Dashboard d) {
        RecyclerView rv = d.findViewById(R.id.game_list);
        // Layout creates the child rows, so getChildCount counts rows only after this.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when nothing was started, which the withdraw and logout tests assert.
     */
    private static String started(Dashboard d) {
        Intent i = shadowOf(d).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void fullHomeShowsWalletMarketsAndCardsBySettings() {
        Dashboard d = home();
        // Waits for the rows and the wallet text together, since they come from separate replies.
        idleUntil(() -> list(d).getChildCount() == 3 && d.findViewById(R.id.wallet_amount_text).getVisibility() == View.VISIBLE, 8000);
        assertEquals("user_details", server.last("customer.php").field("type"));
        assertEquals("7", server.last("customer.php").field("id"));
        assertTrue(server.last("customer.php").secure);
        assertEquals("Ravi Kumar", prefs("teraSession").getString("uFullName", null));
        assertEquals("9000000007", prefs("teraSession").getString("uPaytm", null));
        assertEquals("1", prefs("teraSession").getString("uNotify", null));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("realmatka"));
        assertEquals("10", prefs("orgDetails").getString("point_minimum", null));
        // The upi setting arrives as the string null and is stored as empty.
        assertEquals("", prefs("orgDetails").getString("upi", null));
        assertEquals("1", prefs("bombayOrgDetails").getString("app_action", null));

        assertEquals(d.getString(R.string.app_name), text(d.findViewById(R.id.toolbar), R.id.toolbar_title));
        // The title shows through the custom toolbar_title view, and the action bar's own title is
        // switched off.
        assertEquals(0, d.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        // The 2450 from the balance reply is shown with a grouping comma.
        assertEquals("2,450", text(d.getWindow().getDecorView(), R.id.wallet_amount_text));
        assertEquals("Ravi Kumar", text(d.findViewById(R.id.nav_view), R.id.header_name));
        RecyclerView rv = list(d);
        assertEquals("Kalyan", text(rv.getChildAt(0), R.id.title));
        assertEquals("123-61-290", text(rv.getChildAt(0), R.id.result));
        // Missing parts become stars, one per digit: an empty close digit gives 7*, and an empty
        // close pana gives ***.
        assertEquals("458-7*-***", text(rv.getChildAt(1), R.id.result));
        assertEquals("***-**-***", text(rv.getChildAt(2), R.id.result));
        assertEquals(View.VISIBLE, d.findViewById(R.id.starline_layout).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.gd_card).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.roulette_card).getVisibility());
        idleUntil(() -> ((ViewGroup) d.findViewById(R.id.slider)).getChildCount() == 1, 3000);
        assertEquals(View.VISIBLE, d.findViewById(R.id.slider).getVisibility());
    }

    @Test
    public void resultsOnlyActionAndTestAccountsOpenDefaultApp() {
        // Each case sets one value that sends the user to DefaultApp: app_action 0 in the version
        // reply, or a profile field with the given value. The value doubles as the assertion
        // message.
        String[][] cases = {{"app_action", "0"}, {"mobile", "5550100001"}, {"fullname", "John Roy"}, {"username", "adi"},
                {"email", "playstore@mail.example"}, {"betting", "0"}};
        for (String[] c : cases) {
            if (c[0].equals("app_action")) {
                version("\"app_action\":\"0\",\"type\":\"0\"");
                user(null, null);
            } else {
                version("\"app_action\":\"1\",\"type\":\"0\"");
                user(c[0], c[1]);
            }
            Dashboard d = open();
            assertEquals(c[1], DefaultApp.class.getName(), nextStarted(8000).getComponent().getClassName());
            assertTrue(c[1], d.isFinishing());
            // Even the profile cases, whose version reply says 1, must leave 0 stored.
            assertEquals(c[1], "0", prefs("bombayOrgDetails").getString("app_action", null));
        }
        // A profile that matches no case keeps the stored flag at 1 and the screen open.
        user("fullname", "Nadia Khan");
        Dashboard d = open();
        idleUntil(() -> "1".equals(prefs("bombayOrgDetails").getString("app_action", null)), 8000);
        assertFalse(d.isFinishing());
    }

    @Test
    public void trashedSuspendedOrUnknownAccountsAreLoggedOut() {
        // Three failing profile checks: trash set, suspend set, and an error object in place of
        // the array.
        Runnable[] replies = {() -> user("trash", "1"), () -> user("suspend", "1"), () -> reply(API, "/api/customer.php", "{\"error\":\"true\"}")};
        for (Runnable r : replies) {
            // The session and one withdraw setting are restored each round, so each round's
            // clear-out can be seen.
            prefs("teraSession").edit().putString("uId", "7").commit();
            prefs("orgDetails").edit().putString("wotime", "09:00:00").commit();
            r.run();
            open();
            idleUntil(() -> !prefs("teraSession").contains("uId"), 8000);
            // The extra idle lets any start queued after the session is cleared arrive before the
            // starts are drained.
            idleFor(300);
            assertFalse(prefs("orgDetails").contains("wotime"));
            assertTrue(prefs("teraSession").getAll().toString(), prefs("teraSession").getAll().isEmpty());
            List<String> started = new ArrayList<>();
            Intent i;
            // Drains every start the application recorded, including earlier rounds, putting each
            // at the front of the list; the asserted last element is therefore the first one
            // drained.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                started.add(0, i.getComponent().getClassName());
            }
            assertEquals(started.toString(), ExitActivity.class.getName(), started.get(started.size() - 1));
        }
    }

    @Test
    public void updateDialogOpensTheStoreOrGoesOnOrCloses() {
        // type 1 with a higher version and mandatory 0 shows the optional update dialog.
        version("\"app_action\":\"1\",\"type\":\"1\",\"version\":\"99\",\"mandatory\":\"0\",\"content\":\"New version\"");
        open();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://app.example/get", store.getDataString());
        // Choosing the store ends the load before the profile request is sent.
        assertNull(server.last("customer.php"));

        open();
        // Holding the earlier dialog makes the wait end only on the new one.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 8000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // On an optional update, the negative button carries on into the normal load, which
        // requests the game list.
        idleUntil(() -> server.last("game_name.php") != null, 8000);

        version("\"app_action\":\"1\",\"type\":\"1\",\"version\":\"99\",\"mandatory\":\"1\",\"content\":\"New version\"");
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        open();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != later, 8000);
        // With mandatory 1, the same button closes the app through ExitActivity instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(ExitActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void maintenancePopupShowsTheWindowAndClosesTheApp() {
        // type 2 carries a maintenance window as date-time strings, which a popup shows in place
        // of the home.
        version("\"app_action\":\"1\",\"type\":\"2\",\"m_start\":\"2024-03-05 09:30:00\",\"m_end\":\"2024-03-06 12:00:00\",\"m_content\":\"Back soon\"");
        open();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 8000);
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pw.isShowing());
        // Times are reformatted to a 12-hour clock: 09:30:00 becomes 09:30 AM and 12:00:00 becomes
        // 12:00 PM.
        assertEquals("March 05, 2024, 09:30 AM", text(pw.getContentView(), R.id.popup_start_date));
        assertEquals("March 06, 2024, 12:00 PM", text(pw.getContentView(), R.id.popup_end_date));
        assertEquals("Back soon", text(pw.getContentView(), R.id.popup_content));
        assertNull(server.last("customer.php"));
        pw.dismiss();
        assertEquals(ExitActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheMessageAndSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen sends no requests at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        idleFor(300); // late requests of the previous test
        // Clearing after the idle means any request seen later came from this screen.
        server.clear();
        Dashboard d = open();
        idleFor(300);
        assertEquals(View.VISIBLE, d.findViewById(R.id.offline_text).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.session_layout).getVisibility());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void serverErrorsFallBackToTheStoredSettings() {
        server = Backend.start(); // no version or profile reply: both fail
        reply(API, "/api/game_name.php", GAMES);
        // With the version check failing, this stored app_action is the only value of it the
        // screen can read.
        prefs("orgDetails").edit().putString("app_action", "1").commit();
        Dashboard d = open();
        idleUntil(() -> list(d).getChildCount() == 3, 8000);
        // Exactly two profile requests are recorded, and the failure keeps the session instead of
        // logging out.
        assertEquals(2, server.requests().stream().filter(r -> r.path.endsWith("customer.php")).count());
        assertEquals("7", prefs("teraSession").getString("uId", null));
        assertEquals(View.VISIBLE, d.findViewById(R.id.session_layout).getVisibility());
    }

    @Test
    public void deviceRegistrationSendsIdTokenDeviceAndVersion() {
        // The token is set before the screen opens so that registration sends it.
        FirebaseMessaging.setToken("tok-7");
        home();
        StandInServer.Recorded r = server.last("update_profile.php");
        assertEquals("7", r.field("id"));
        assertEquals("tok-7", r.field("app_id"));
        // mac_id and version_no are pinned to what this runtime yields: app version 1.0.1 and
        // device name Robolectric.
        assertEquals("02:00:00:00:00:00", r.field("mac_id"));
        assertEquals("App Version : 1.0.1 Device : Robolectric", r.field("version_no"));

        FirebaseMessaging.setToken(null);
        // Clearing makes last return the second registration; without a token, app_id goes as an
        // empty string.
        server.clear();
        home();
        assertEquals("", server.last("update_profile.php").field("app_id"));
    }

    @Test
    public void menuDrawerAndButtonsOpenTheirScreens() {
        Dashboard d = home();
        Menu nav = ((NavigationView) d.findViewById(R.id.nav_view)).getMenu();
        // Each row holds a view or menu id, the expected Activity, and the expected String extras
        // as key=value pairs joined by semicolons, empty for none.
        Object[][] items = {
                {R.id.nav_profile, Profile.class, ""}, {R.id.nav_add_money, AMoney.class, ""}, {R.id.nav_withdraw, WMoney.class, ""},
                {R.id.nav_wallet, Wallet.class, ""}, {R.id.nav_contact_us, CUs.class, ""}, {R.id.nav_notice_board, NoticeBorad.class, ""},
                {R.id.nav_how_to_play, SData.class, "title=How To Play;type=hplay"}, {R.id.nav_notification, Notification.class, ""},
                {R.id.nav_chat, ChatPage.class, ""}, {R.id.nav_kyc, Kyc.class, "type=all"}, {R.id.nav_bank, Kyc.class, "type=bank"},
                {R.id.nav_paytm, Kyc.class, "type=paytm"}, {R.id.nav_phonepe, Kyc.class, "type=pnpe"}, {R.id.nav_gpay, Kyc.class, "type=gpay"},
                {R.id.nav_bid_history, GameHistory1.class, "gameId=;gameTitle=Standard Bid History;from=com.melvora.lexa4804.Dashboard"},
                {R.id.nav_game_rate, GameRate.class, ""}, {R.id.nav_starline, StarlineGame.class, ""},
                {R.id.menu_wallet, Wallet.class, ""},
                {R.id.deposit_button, AMoney.class, ""}, {R.id.starline_card, StarlineGame.class, "type_key=1;type_name=Star Day"},
                {R.id.gd_card, GaliDesawarGame.class, ""}, {R.id.roulette_card, RouletteWheel.class, ""}};
        for (Object[] item : items) {
            int id = (Integer) item[0];
            // Navigation ids fire through the menu. The wallet toolbar entry is clicked through
            // the wallet text's parent, and other ids are plain views on the screen.
            if (nav.findItem(id) != null) {
                nav.performIdentifierAction(id, 0);
            } else if (id == R.id.menu_wallet) {
                ((View) d.findViewById(R.id.wallet_amount_text).getParent()).performClick();
            } else {
                d.findViewById(id).performClick();
            }
            Intent i = shadowOf(d).getNextStartedActivity();
            // The id's resource name labels each assertion, so a failing row is identifiable.
            String name = d.getResources().getResourceEntryName(id);
            assertEquals(name, ((Class<?>) item[1]).getName(), i.getComponent().getClassName());
            for (String extra : ((String) item[2]).split(";")) {
                if (!extra.isEmpty()) {
                    // Limit -1 keeps an empty value, so gameId= expects an empty extra instead of
                    // failing on a missing index.
                    String[] kv = extra.split("=", -1);
                    assertEquals(name + " " + kv[0], kv[1], i.getStringExtra(kv[0]));
                }
            }
        }

        nav.performIdentifierAction(R.id.nav_share, 0);
        // Share starts a chooser. The wrapped Intent carries the app name as subject and the
        // version reply's app_url in its text.
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(d.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Check out the App at: http://app.example/get", share.getStringExtra(Intent.EXTRA_TEXT));
        // Both WhatsApp entries build this same link from the organisation's whatsapp digits.
        String whatsapp = "https://api.whatsapp.com/send?phone=919000000100&text=Hello Admin";
        nav.performIdentifierAction(R.id.nav_whatsapp, 0);
        assertEquals(whatsapp, shadowOf(d).getNextStartedActivity().getDataString());
        d.findViewById(R.id.whatsapp_fab).performClick();
        assertEquals(whatsapp, shadowOf(d).getNextStartedActivity().getDataString());
        assertEquals("v_1.0.1", nav.findItem(R.id.nav_version).getTitle().toString());
    }

    @Test
    public void withdrawOutsideItsWindowOnlySaysWhen() {
        // A window closing at 00:00:01 has already passed once the first second of the day is
        // over.
        org("00:00:00", "00:00:01");
        Dashboard d = home();
        ((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_withdraw, 0);
        assertNull(started(d));
        // Both ends print as 12:00 AM because the message drops seconds.
        assertEquals("You can withdraw between 12:00 AM to 12:00 AM", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAsksThenClearsTheSessionAndClosesTheApp() {
        Dashboard d = home();
        Menu nav = ((NavigationView) d.findViewById(R.id.nav_view)).getMenu();
        nav.performIdentifierAction(R.id.nav_logout, 0);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to logout?", text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs any work the button posted before the assertions check it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", prefs("teraSession").getString("uId", null));
        assertNull(started(d));

        nav.performIdentifierAction(R.id.nav_logout, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming clears the session, the organisation settings and the version flags, starts
        // ExitActivity, and finishes the screen.
        assertEquals(ExitActivity.class.getName(), started(d));
        assertFalse(prefs("teraSession").contains("uId"));
        assertFalse(prefs("orgDetails").contains("wotime"));
        assertFalse(prefs("bombayOrgDetails").contains("app_action"));
        assertTrue(d.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheApp() {
        Dashboard d = home();
        // The first press only arms the exit and shows the toast.
        d.onBackPressed();
        assertEquals("Press Back Again to Exit from " + d.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        // 2100 ms passes the two-second window, so the next press arms the exit again instead of
        // closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        d.onBackPressed();
        assertFalse(d.isFinishing());
        // This press falls within the window of the press before it, so it finishes the screen.
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }
}
