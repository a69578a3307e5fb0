package com.melvora.lexa4805;

import static com.naya.devamapp.Backend.*;
import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naya.devamapp.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDatePickerDialog;

import java.lang.reflect.Field;

import app.chart.SessionHelper;
import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameHistoryTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
        prefs("teraSession").edit().putString("uId", "7").commit();
    }

    /**
     * Builds a one-bid reply. digitsKey names the field holding the digit 5, since the histories
     * read it under different keys, and total_amt and declare are set per test; points 10 and
     * point_per_price 2 give 20 when a total must be computed.
     */
    private static String bids(String digitsKey, String total, String declare) {
        return "[{\"id\":\"1\",\"from_time\":\"10:00:00\",\"to_time\":\"11:00:00\",\"game_name\":\"Kalyan\",\"sub_game\":\"Single\","
                + "\"points\":\"10\",\"point_per_price\":\"2\",\"Winamt\":\"90\",\"date_time\":\"2024-03-05 10:15:00\",\""
                + digitsKey + "\":\"5\",\"total_amt\":\"" + total + "\",\"declare\":\"" + declare + "\"}]";
    }

    /**
     * Waits for the adapter to hold a row and forces a layout so row views exist. It then joins
     * the title, amount, note, status, description and date texts with pipes, with none after the
     * date.
     */
    private static String row(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0, 8000);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        View row = rv.getChildAt(0);
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.titleText, R.id.amountText, R.id.noteText, R.id.statusText, R.id.descriptionText, R.id.dateText})
            s.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.dateText ? "" : "|");
        return s.toString();
    }

    /** Clear tapped twice at once, so the first fetch is still pending; the list must hold the row once. */
    private static String rowOnce(Activity a) {
        a.findViewById(R.id.clearAllBtn).performClick();
        a.findViewById(R.id.clearAllBtn).performClick();
        String r = row(a);
        // Gives the second fetch time to land before counting, so a duplicated row would be
        // caught.
        idleFor(1000);
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        return r;
    }

    /**
     * Clearing after each read makes the next call wait for a new request instead of returning
     * this one.
     */
    private StandInServer.Recorded next(String path) {
        idleUntil(() -> server.last(path) != null, 8000);
        StandInServer.Recorded r = server.last(path);
        server.clear();
        return r;
    }

    @Test
    public void standardHistoryFiltersByDateClearsAndRefreshes() throws Exception {
        reply("server.example", "/api/multibid_game.php", bids("digits_view", "20", "1"));
        History history = Robolectric.buildActivity(History.class).setup().get();
        history.findViewById(R.id.standardHistoryCard).performClick();
        Intent i = nextStarted(1000);
        assertEquals(History.class.getName(), i.getStringExtra("from"));
        GameHistory1 h = Backend.<GameHistory1>open(i).get();
        assertEquals("Standard Bid History", h.getSupportActionBar().getTitle());
        // For a declared bid (declare 1), total_amt 20 is shown as sent and Winamt 90 fills the
        // fifth field. The stored date is rewritten as day, short month and year.
        assertEquals("Kalyan|5|10|20|90|05 Mar 2024", row(h));
        StandInServer.Recorded r = next("multibid_game.php");
        // On first load type is view and both date and g_id are empty, so the joined string leaves
        // two spaces before u_id 7.
        assertEquals("view  7", r.field("type") + " " + r.field("date") + r.field("g_id") + " " + r.field("u_id"));

        h.findViewById(R.id.dateText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // DatePicker months count from 0, so 2 is March and the request date becomes 2024-03-05.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("2024-03-05", next("multibid_game.php").field("date"));
        assertEquals(View.VISIBLE, h.findViewById(R.id.filterLayout).getVisibility());

        // No gesture can start a refresh here, so the listener is read from SwipeRefreshLayout's
        // private field and called directly; the refresh keeps the chosen date.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(h.findViewById(R.id.swipeRefresh))).onRefresh();
        assertEquals("2024-03-05", next("multibid_game.php").field("date"));

        h.findViewById(R.id.clearAllBtn).performClick();
        // Clearing drops the date filter and hides the filter bar.
        assertEquals("", next("multibid_game.php").field("date"));
        assertEquals(View.GONE, h.findViewById(R.id.filterLayout).getVisibility());
        h.onBackPressed();
        assertEquals(History.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void eachHistoryReadsItsOwnFileAndComputesAMissingTotal() {
        // Each history reads a different host and endpoint. The totals are empty, the text null
        // and 0 in turn, and all three bids are undeclared.
        reply("backend.example", "/api/starline_game.php", bids("digits_view", "", "0"));
        reply("games.example", "/api/roulette_gaming.php", bids("digits_view", "null", "0"));
        reply("games.example", "/api/game_gd.php", bids("digits", "0", "0"));
        History history = Robolectric.buildActivity(History.class).setup().get();
        history.findViewById(R.id.starlineHistoryCard).performClick();
        // With no usable total, 10 points times price 2 is shown as 20.0. An undeclared bid leaves
        // the fifth field empty.
        assertEquals("Kalyan|5|10|20.0||05 Mar 2024", row(Backend.open(nextStarted(1000)).get()));
        assertEquals("1", server.last("starline_game.php").field("market"));
        history.findViewById(R.id.rouletteHistoryCard).performClick();
        assertEquals("Kalyan|5|10|20.0||05 Mar 2024", rowOnce(Backend.open(nextStarted(1000)).get()));
        // GameHistory4 is opened with a gameId and a caller. It reads digits instead of
        // digits_view, adds the sub game to the title and puts a comma in the date.
        Activity g = Backend.open(new Intent(history, GameHistory4.class).putExtra("from", "com.melvora.lexa4804.Profile")
                .putExtra("gameId", "3")).get();
        assertEquals("Kalyan (Single)|5|10|20.0||05 Mar, 2024", rowOnce(g));
        assertEquals("3", server.last("game_gd.php").field("g_id"));
        assertTrue(server.last("game_gd.php").secure);
        g.onBackPressed();
        // Back returns to whatever class the from extra names.
        assertEquals("com.melvora.lexa4804.Profile", nextStarted(1000).getComponent().getClassName());
    }
}
