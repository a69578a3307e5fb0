package com.melvora.lexa4804;

import static com.naya.devamapp.Backend.idleFor;
import static com.naya.devamapp.Backend.idleUntil;
import static com.naya.devamapp.Backend.nextStarted;
import static com.naya.devamapp.Backend.prefs;
import static com.naya.devamapp.Backend.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvora.lexa4803.GameType1;
import com.melvora.lexa4803.GameType2;
import com.melvora.lexa4803.GameType3;
import com.melvora.lexa4805.GameGaliDesawar;
import com.melvora.lexa4805.GameHistory4;
import com.melvora.lexa4805.GameRBracket;
import com.melvora.lexa4805.ResultHistory3;
import com.naya.devamapp.Backend;
import com.naya.devamapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.games.GameItem;
import app.games.GameListAdapter;
import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MarketsTest {
    /** Always ahead of the device clock (so running) and always behind it (so closed). */
    static final String LATE = "23:59:59", EARLY = "00:00:00";
    /**
     * Records every request, so tests can read back the last query, the form fields and whether
     * the connection was secure.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // A user id in the session prefs stands for a signed-in user, whom the screens under test
        // expect.
        prefs("teraSession").edit().putString("uId", "7").commit();
    }

    /**
     * Finds the list by id and forces a layout, so that its children exist to be read.
     */
    private static RecyclerView list(Activity a, int id) {
        return list((RecyclerView) a.findViewById(id));
    }

    private static RecyclerView list(RecyclerView rv) {
        // A RecyclerView only creates row views during layout. Without this explicit measure and
        // layout, getChildCount stays 0 under Robolectric and idleUntil would never see rows. The
        // 1080 by 4000 size is tall enough for all the rows these tests use.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the grid cell of the bet type titled title and returns the bid screen intent. */
    private static Intent tapBetType(Intent gameType, String title) {
        // The short idle lets the bet-type screen fill its grid before the grid is laid out.
        Activity types = Backend.open(gameType).get();
        idleFor(50);
        RecyclerView grid = list(types, R.id.betRecycler);
        // Only laid-out children are searched, so a title whose cell falls outside the 4000-pixel
        // layout would count as missing and throw.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (title.equals(text(cell, R.id.typeTitle))) {
                cell.performClick();
                return nextStarted(1000);
            }
        }
        throw new AssertionError("no bet type " + title);
    }

    /** The game's extras travel from the list through the bet type screen into the bid screen. */
    private static void assertBidExtras(Intent bid, Class<?> screen, String... extras) {
        assertEquals(screen.getName(), bid.getComponent().getClassName());
        // The extras are compared by position, so callers must pass the values in exactly this key
        // order: game id, title, market, open and close times, then type id, type title and type
        // icon.
        String[] keys = {"gameId", "gameTitle", "gameMarket", "gameOpen", "gameClose", "typeId", "typeTitle", "typeIcon"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], extras[i], bid.getStringExtra(keys[i]));
        }
    }

    @Test
    public void runningMarketOpensItsBetTypesAndATypeOpensTheBidScreen() {
        // app_action set to "1" is the setting under which the market rows accept taps.
        prefs("orgDetails").edit().putString("app_action", "1").commit();
        // EARLY as from_time and LATE as to_time put the current time inside the window, so the
        // row reads as running. Only the open pana and open digit are filled, and the close side
        // is empty.
        reply("backend.example", "/api/game_name.php", "[{\"id\":\"4\",\"name1\":\"KALYAN\",\"from_time\":\"" + EARLY
                + "\",\"to_time\":\"" + LATE + "\",\"open_pana\":\"123\",\"open_digit\":\"6\",\"close_digit\":\"\","
                + "\"close_pana\":\"\",\"force_close\":\"0\",\"game_date\":\"2024-01-01\"}]");
        Dashboard home = Robolectric.buildActivity(Dashboard.class).setup().get();
        idleUntil(() -> list(home, R.id.game_list).getChildCount() > 0, 8000);
        View row = list(home, R.id.game_list).getChildAt(0);
        // The result column fills the open side from the reply and stars out the missing close
        // digit and close pana: "123-6*-***".
        assertEquals("123-6*-***", text(row, R.id.result));
        assertEquals("Running", text(row, R.id.status));
        row.findViewById(R.id.icon).performClick();
        Intent types = nextStarted(1000);
        assertEquals(GameType1.class.getName(), types.getComponent().getClassName());
        // The standard game has no market value, so gameMarket is expected empty. Its open and
        // close extras are the reply's from_time and to_time, passed through untouched.
        assertBidExtras(tapBetType(types, "Jodi Digits"), GameRBracket.class, "4", "KALYAN", "", EARLY, LATE, "4", "Jodi Digits",
                "" + R.drawable.color_jodi_digits);
    }

    @Test
    public void closedOrHolidayMarketShakesAndSaysSo() {
        // The list as Dashboard builds it (8-argument rows), hosted without Dashboard's start-up.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(rv);
        // The rows differ only in force_close and the closing time. Row one (force_close "0",
        // closing at EARLY) is past its close, so it is closed. Row two has force_close "1", which
        // the adapter reports as a holiday even though its window is still open.
        List<GameItem> items = Arrays.asList(new GameItem("1", "M1", "", EARLY, EARLY, "***-**-***", "0", "2024-01-01"),
                new GameItem("2", "M2", "", EARLY, LATE, "***-**-***", "1", "2024-01-01"));
        rv.setAdapter(new GameListAdapter(host, rv, items));
        String[][] expected = {{"Closed", "Declared closed"}, {"Holiday", "Declared holiday"}};
        for (int i = 0; i < 2; i++) {
            View row = list(rv).getChildAt(i);
            assertEquals(expected[i][0], text(row, R.id.status));
            row.findViewById(R.id.icon).performClick();
            assertEquals(expected[i][1], ShadowToast.getTextOfLatestToast());
            // A tap on a closed row starts an animation on the card instead of navigating. The
            // check that no activity started confirms that the tap went nowhere.
            assertNotNull(row.findViewById(R.id.card).getAnimation());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    @Test
    public void starlineGameOpensGameType2AndItsBetTypes() {
        // The second row carries the literal string "null" as its name and has empty results. It
        // shows that such a row still parses, while the test reads only row 0.
        reply("backend.example", "/api/starline_game_name.php", "[{\"id\":\"9\",\"market\":\"2\",\"name1\":\"23:59\","
                + "\"open_pana\":\"128\",\"open_digit\":\"1\",\"force_close\":\"0\",\"game_date\":\"2024-01-01\"},{\"id\":\"10\","
                + "\"market\":\"2\",\"name1\":\"null\",\"open_pana\":\"\",\"open_digit\":\"\",\"force_close\":\"0\",\"game_date\":\"2024-01-01\"}]");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StarlineGame.class)
                .putExtra("type_key", "2").putExtra("type_name", "Milan Starline");
        StarlineGame starline = Backend.<StarlineGame>open(start).get();
        idleUntil(() -> list(starline, R.id.recyclerView).getChildCount() > 0, 8000);
        // The market id from the type_key extra is sent as the query, so the list holds only that
        // starline market's games.
        assertEquals("market=2", server.last("starline_game_name.php").query);
        View row = list(starline, R.id.recyclerView).getChildAt(0);
        // Starline rows show just the pana and digit, with no close side.
        assertEquals("128-1", text(row, R.id.result));
        row.findViewById(R.id.icon).performClick();
        Intent types = nextStarted(1000);
        assertEquals(GameType2.class.getName(), types.getComponent().getClassName());
        // The row's name "23:59" becomes both open and close time with seconds added, "23:59:00".
        // gameMarket carries the market id "2", and the title comes from the type_name extra
        // rather than the row.
        assertBidExtras(tapBetType(types, "Single Pana"), GameRBracket.class, "9", "Milan Starline", "2", "23:59:00", "23:59:00",
                "21", "Single Pana", "" + R.drawable.color_single_pana);
    }

    @Test
    public void galiDesawarShowsRatesWalletAndLinksAndOpensGameType3() {
        // These replies come from a second host, so the gali-desawar screen is checked to request
        // from a different server than the dashboard.
        reply("games.example", "/api/game_name_gd.php", "[{\"id\":\"5\",\"name\":\"DESAWAR\",\"open_time\":\"" + LATE
                + "\",\"jodi\":\"null\",\"force_close\":\"0\",\"game_date\":\"2024-01-01\"}]");
        reply("games.example", "/api/organisation.php", "[{\"point_per_price\":\"1\",\"min_bid_point\":\"10\","
                + "\"gd_ld_per_point\":\"9\",\"gd_rd_per_point\":\"9.5\",\"gd_jd_per_point\":\"95\"}]");
        reply("games.example", "/api/check_avail_amount.php", "{\"avail_amount\":\"1500\"}");
        GaliDesawarGame gd = Robolectric.buildActivity(GaliDesawarGame.class).setup().get();
        TextView rate = gd.findViewById(R.id.rateText);
        // The list, the rate line and the wallet come from three separate replies that can arrive
        // in any order. The test waits until all three are shown.
        idleUntil(() -> list(gd, R.id.gameList).getChildCount() > 0 && rate.length() > 0 && gd.walletText.length() > 0, 8000);
        // Each bound is the minimum bid of 10 points times a per-point rate: 10 × 9 = 90, 10 × 9.5
        // = 95 and 10 × 95 = 950.
        assertEquals("Left Digit - \u20b910 - \u20b990, Right Digit - \u20b910 - \u20b995\nJodi Digit - \u20b910 - \u20b9950",
                rate.getText().toString());
        // A balance of 1500 is shown in thousands with two decimals, "1.50k".
        assertEquals("1.50k", gd.walletText.getText().toString());
        // The balance request must go over a secure connection.
        assertTrue(server.last("check_avail_amount.php").secure);
        gd.findViewById(R.id.bidHistoryButton).performClick();
        Intent history = nextStarted(1000);
        assertEquals(GameHistory4.class.getName(), history.getComponent().getClassName());
        // The "from" extra names the screen that opened the history.
        assertEquals(GaliDesawarGame.class.getName(), history.getStringExtra("from"));
        gd.findViewById(R.id.resultButton).performClick();
        assertEquals(ResultHistory3.class.getName(), nextStarted(1000).getComponent().getClassName());
        gd.findViewById(R.id.chartButton).performClick();
        Intent chart = nextStarted(1000);
        assertEquals(GChart.class.getName(), chart.getComponent().getClassName());
        // The chart URL is built from the games host, not from the dashboard's host.
        assertEquals("http://games.example/back_end/gd_chart.php", chart.getStringExtra("url"));

        View row = list(gd, R.id.gameList).getChildAt(0);
        // A jodi of "null" is shown as the two-star placeholder.
        assertEquals("**", text(row, R.id.result));
        row.findViewById(R.id.icon).performClick();
        Intent types = nextStarted(1000);
        assertEquals(GameType3.class.getName(), types.getComponent().getClassName());
        // The row has only open_time, so LATE is expected for both open and close.
        assertBidExtras(tapBetType(types, "Jodi"), GameGaliDesawar.class, "5", "DESAWAR", "", LATE, LATE, "29", "Jodi",
                "" + R.drawable.color_jodi);
        gd.onBackPressed();
        assertEquals(Dashboard.class.getName(), nextStarted(1000).getComponent().getClassName());
        // Back starts the dashboard and also finishes this screen.
        assertTrue(gd.isFinishing());
    }
}
