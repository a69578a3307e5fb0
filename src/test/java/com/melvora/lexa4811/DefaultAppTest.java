/*
 * Runs the DefaultApp results screen against game_name.php replies. It checks the rows it lists,
 * the chart it opens, the empty and offline notices, and the share, rate and logout menu items.
 * setUp gives each test an empty data folder, points SessionHelper at the application and stores
 * uId 7 in teraSession before any activity is built. Each test files its reply before building the
 * screen, because the screen requests the list during setup.
 */
package com.melvora.lexa4811;

import static com.naya.devamapp.Backend.*;
import static com.naya.devamapp.Shown.list;
import static com.naya.devamapp.Shown.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melvora.lexa4801.ExitActivity;
import com.melvora.lexa4804.GChart;
import com.naya.devamapp.Backend;
import com.naya.devamapp.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import app.chart.SessionHelper;

import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DefaultAppTest {
    /**
     * Host under which the game list replies are filed.
     */
    private static final String API = "games-api.example";
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
        // Every test starts with a stored session for user 7, and the logout test checks that this
        // key is removed.
        prefs("teraSession").edit().putString("uId", "7").commit();
    }

    /** A game_name.php row with open pana, open digit, close digit and close pana. */
    private static String game(String id, String name, String... r) {
        // Every row opens at 15:30 and closes at 17:45 in 24-hour time, so the tests can check the
        // 12-hour form shown.
        return "{\"id\":\"" + id + "\",\"name1\":\"" + name + "\",\"from_time\":\"15:30:00\",\"to_time\":\"17:45:00\",\"open_pana\":\""
                + r[0] + "\",\"open_digit\":\"" + r[1] + "\",\"close_digit\":\"" + r[2] + "\",\"close_pana\":\"" + r[3]
                + "\",\"force_close\":\"0\",\"game_date\":\"2024-01-01\"}";
    }

    @Test
    public void resultsAreListedAndTheChartGoesBackHome() {
        // The first game has no close digit and no close pana. The second has the text null as
        // close digit and 789 as close pana.
        reply(API, "/api/game_name.php", "[" + game("4", "Kalyan", "123", "6", "", "") + "," + game("6", "Sridevi", "123", "6", "null", "789") + "]");
        DefaultApp home = Robolectric.buildActivity(DefaultApp.class).setup().get();
        // Waits until the adapter holds both games, then lays the rows out so getChildAt returns
        // them.
        RecyclerView rv = list(home, R.id.gameList, 2);
        assertTrue(server.last("game_name.php").secure);
        assertEquals(View.VISIBLE, rv.getVisibility());
        View row = rv.getChildAt(0);
        assertEquals("Kalyan", text(row, R.id.title));
        // 15:30:00 is shown as 03:30 PM after an "Open :" label.
        assertEquals("Open :03:30 PM", text(row, R.id.open));
        assertEquals("Close :05:45 PM", text(row, R.id.close));
        // A missing close digit shows as one star and a missing close pana as three. So open pana
        // 123 and open digit 6 give 123-6*-***.
        assertEquals("123-6*-***", text(row, R.id.result));
        // The text null counts as missing, like an empty string, so only the close pana 789 is
        // filled in.
        assertEquals("123-6*-789", text(rv.getChildAt(1), R.id.result));

        row.findViewById(R.id.chartButton).performClick();
        Intent chart = nextStarted(1000);
        assertEquals(GChart.class.getName(), chart.getComponent().getClassName());
        assertEquals("Kalyan Result Chart", chart.getStringExtra("title"));
        // The chart URL carries the game's id, 4 here, as g_id.
        assertEquals("http://charts.example/back_end/standard_chart.php?g_id=4", chart.getStringExtra("url"));
        // Opening the chart intent as a real activity and pressing back must start DefaultApp
        // again.
        Backend.open(chart).get().onBackPressed();
        assertEquals(DefaultApp.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void theNoGamesTextShowsOnlyWhenNoGameCame() {
        reply(API, "/api/game_name.php", "[" + game("4", "Kalyan", "123", "6", "", "") + "]");
        DefaultApp home = Robolectric.buildActivity(DefaultApp.class).setup().get();
        list(home, R.id.gameList, 1);
        assertEquals(View.GONE, home.findViewById(R.id.emptyGamesText).getVisibility());
        reply(API, "/api/game_name.php", "[]");
        // A second screen is built after the reply is replaced by an empty array, and it must show
        // the notice once its list has loaded.
        View empty = Robolectric.buildActivity(DefaultApp.class).setup().get().findViewById(R.id.emptyGamesText);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE, 8000);
    }

    @Test
    public void menuSharesRatesAndLogsOut() {
        DefaultApp home = Robolectric.buildActivity(DefaultApp.class).setup().get();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.shareItem));
        // Share goes through a chooser, so the send intent is its EXTRA_INTENT, with the app name
        // as subject.
        Intent share = nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.playStoreItem));
        assertEquals("market://details?id=com.naya.devamapp", nextStarted(1000).getDataString());

        // These two keys are seeded so the confirmed logout can be shown to remove them as well.
        prefs("orgDetails").edit().putString("app_action", "0").commit();
        prefs("bombayOrgDetails").edit().putString("login", "1").commit();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.logoutItem));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(prefs("teraSession").contains("uId"));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.logoutItem));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts ExitActivity and clears the session uId, app_action and login keys.
        assertEquals(ExitActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        assertFalse(prefs("teraSession").contains("uId"));
        assertFalse(prefs("orgDetails").contains("app_action"));
        assertFalse(prefs("bombayOrgDetails").contains("login"));
    }

    @Test
    public void offlineShowsTheNoticeAndSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen must show its offline text and send no request at
        // all.
        shadowOf(cm).setActiveNetworkInfo(null);
        DefaultApp home = Robolectric.buildActivity(DefaultApp.class).setup().get();
        // Gives any request time to reach the server before the empty check.
        idleFor(300);
        assertEquals(View.VISIBLE, home.findViewById(R.id.offlineText).getVisibility());
        assertTrue(server.requests().isEmpty());
    }
}
