/*
 * Exercises ResultDetails, the home screen for a stored session. The tests cover its game list,
 * the offline message, the profile check that keeps or ends the session, the chart link, and the
 * share, rate and logout menu. Each test starts with user id 7 in the "teraSession" preferences
 * and a version.php reply. Tests add game_name.php or customer.php replies before opening the
 * screen. Because those answers come back asynchronously, the assertions wait with idleUntil.
 */
package com.talmerel.futurescope;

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

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melvora.lexa4804.GChart;
import com.naya.devamapp.Backend;
import com.naya.devamapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.chart.SessionHelper;
import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ResultDetailsTest {
    private static final String API = "api.service.example";
    /**
     * One game with an open result but no close: close_digit is the text "null" and close_pana is
     * empty, and both must show as stars.
     */
    private static final String GAMES = "[{\"id\":\"4\",\"name1\":\"Kalyan\",\"from_time\":\"15:30:00\",\"to_time\":\"17:45:00\","
            + "\"open_pana\":\"123\",\"open_digit\":\"6\",\"close_digit\":\"null\",\"close_pana\":\"\",\"force_close\":\"0\"}]";
    /**
     * A user object left unclosed so that each test can append its own trash and suspend fields
     * and the closing brace.
     */
    private static final String USER = "{\"id\":\"7\",\"fullname\":\"Asha Rao\",\"uidai\":\"\",\"username\":\"asha\",\"mobile\":\"9000000001\","
            + "\"email\":\"a@x.example\",\"cref_code\":\"\",\"photo\":\"\",\"dob\":\"\",\"facebook\":\"\",\"address\":\"\",\"paytm\":\"p1\","
            + "\"phonepe\":\"\",\"googlepay\":\"\",\"bank_details\":\"\"";
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
        prefs("teraSession").edit().putString("uId", "7").commit();
        // Default version.php answer with type 0; a test that needs other values replies again for
        // the same path.
        reply(API, "/api/version.php", "[{\"appid\":\"realmatka\",\"login\":\"1\",\"type\":\"0\"}]");
    }

    private static ResultDetails open() {
        return Robolectric.buildActivity(ResultDetails.class).setup().get();
    }

    private static RecyclerView list(ResultDetails home) {
        RecyclerView rv = home.findViewById(R.id.home_list);
        // Forces a layout pass so that rows bound after the data arrived exist as children before
        // getChildAt is called.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void gameListShowsTimesAndResult() {
        reply(API, "/api/game_name.php", GAMES);
        ResultDetails home = open();
        idleUntil(() -> home.findViewById(R.id.tvcontent).getVisibility() == View.VISIBLE, 8000);
        View row = list(home).getChildAt(0);
        assertEquals("Kalyan", text(row, R.id.tv_game));
        // 15:30:00 becomes "Open :03:30 PM": the seconds are dropped, the hour goes to a 12-hour
        // clock with a leading zero, and there is no space after the colon; 17:45:00 likewise
        // gives 05:45 PM.
        assertEquals("Open :03:30 PM", text(row, R.id.tv_open));
        assertEquals("Close :05:45 PM", text(row, R.id.tv_close));
        // The result is open pana, then open digit, then the missing close digit and close pana as
        // one and three stars: 123, 6, *, ***.
        assertEquals("123-6*-***", text(row, R.id.tv_result));
        // The login flag of the version reply is copied into the "bombayOrgDetails" preferences.
        assertEquals("login", "1", prefs("bombayOrgDetails").getString("login", null));
    }

    @Test
    public void offlineShowsTheMessageAndSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        idleFor(300); // late requests of the previous test
        // Clearing after the wait means the emptiness check below counts only what this screen
        // sends.
        server.clear();
        ResultDetails home = open();
        idleFor(300);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvinternet).getVisibility());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void profileIsStoredForAGoodUserEvenAfterAnEmptyVersion() {
        // A type 1 reply with an empty version string must still let the profile request go out.
        reply(API, "/api/version.php", "[{\"appid\":\"realmatka\",\"login\":\"1\",\"type\":\"1\",\"version\":\"\"}]");
        reply(API, "/api/customer.php", "[" + USER + ",\"trash\":null,\"suspend\":\"0\"}]");
        open();
        // Completion is judged by the stored full name, which is written only after customer.php
        // answers.
        idleUntil(() -> "Asha Rao".equals(prefs("teraSession").getString("uFullName", null)), 8000);
        assertEquals("p1", prefs("teraSession").getString("uPaytm", null));
        assertEquals("user_details", server.last("customer.php").field("type"));
        assertEquals("7", server.last("customer.php").field("id"));
    }

    @Test
    public void trashedSuspendedOrUnknownUsersLoseTheSession() {
        // Three answers that must end the session: trash set to 1, suspend set to 1, and an error
        // with no user; each must remove uId.
        String[] replies = {"[" + USER + ",\"trash\":\"1\"}]", "[" + USER + ",\"trash\":null,\"suspend\":\"1\"}]", "{\"error\":\"true\"}"};
        for (String body : replies) {
            // uId is written back each round because the previous round passed only once it was
            // removed.
            prefs("teraSession").edit().putString("uId", "7").commit();
            reply(API, "/api/customer.php", body);
            open();
            idleUntil(() -> !prefs("teraSession").contains("uId"), 8000);
        }
    }

    @Test
    public void chartButtonOpensTheChartAndBackReturnsHome() {
        reply(API, "/api/game_name.php", GAMES);
        ResultDetails home = open();
        idleUntil(() -> home.findViewById(R.id.tvcontent).getVisibility() == View.VISIBLE, 8000);
        list(home).getChildAt(0).findViewById(R.id.bt_more).performClick();
        Intent chart = nextStarted(1000);
        assertEquals(GChart.class.getName(), chart.getComponent().getClassName());
        assertEquals("Kalyan Result Chart", chart.getStringExtra("title"));
        // The chart URL carries the game id from GAMES, 4, as g_id.
        assertEquals("http://results.example/back_end/standard_chart.php?g_id=4", chart.getStringExtra("url"));
        ActivityController<GChart> c = Backend.open(chart);
        assertEquals("Kalyan Result Chart", c.get().getSupportActionBar().getTitle());
        // Back from the chart starts ResultDetails anew and finishes the chart, as both assertions
        // check.
        c.get().onBackPressed();
        assertEquals(ResultDetails.class.getName(), nextStarted(1000).getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void menuSharesRatesAndLogsOut() {
        ResultDetails home = open();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // The share action is wrapped in a chooser, and the share intent itself is its
        // EXTRA_INTENT.
        Intent share = nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
        assertEquals("market://details?id=com.naya.devamapp", nextStarted(1000).getDataString());

        // Marker values in both org preference files show that logout clears them along with the
        // session.
        prefs("orgDetails").edit().putString("x", "1").commit();
        prefs("bombayOrgDetails").edit().putString("login", "1").commit();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Launcher.class.getName(), nextStarted(1000).getComponent().getClassName());
        assertNull(prefs("teraSession").getString("uId", null));
        assertFalse(prefs("orgDetails").contains("x"));
        assertFalse(prefs("bombayOrgDetails").contains("login"));
        assertTrue(home.isFinishing());
    }
}
