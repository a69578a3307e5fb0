/*
 * Exercises the three result-history screens and the roulette wheel screen. Each is opened through
 * Backend.open, its list is filled by a pull-to-refresh, and rows are read through the shared
 * Shown helpers. The first test checks time formatting, results not yet known and market states.
 * The second registers no replies, so each screen reports no data and hides its list, and its up
 * button starts the screen it belongs to.
 */
package com.melvora.lexa4805;

import static com.melvora.lexa4804.RouletteWheelTest.slot;
import static com.naya.devamapp.Backend.*;
import static com.naya.devamapp.Shown.list;
import static org.junit.Assert.*;

import android.content.*;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvora.lexa4804.Dashboard;
import com.melvora.lexa4804.GaliDesawarGame;
import com.melvora.lexa4804.RouletteWheel;
import com.melvora.lexa4804.StarlineGame;
import com.naya.devamapp.Backend;
import com.naya.devamapp.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import app.chart.SessionHelper;

import backend.StandInServer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResultHistoryTest {
    private static final String API = "backend.example";
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
    }

    /**
     * row is a laid-out child index, not an adapter position.
     */
    private static String text(RecyclerView rv, int row, int id) {
        return com.naya.devamapp.Shown.text(rv.getChildAt(row), id);
    }

    private static AppCompatActivity open(Class<? extends AppCompatActivity> c, Intent intent) {
        // setClass fills the component into the caller's intent, so extras put on it beforehand
        // are kept.
        return (AppCompatActivity) Backend.open(intent.setClass(RuntimeEnvironment.getApplication(), c)).get();
    }

    /** Pulls to refresh twice at once, so the first fetch is still pending; the list must hold each row once. */
    private static RecyclerView refreshed(AppCompatActivity a, int rows) throws Exception {
        // The listener is read from the private mListener field by reflection; if the library
        // renames it, this throws NoSuchFieldException.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swipeRefresh));
        refresh.onRefresh();
        // The second call arrives while the first fetch is still pending.
        refresh.onRefresh();
        RecyclerView rv = list(a, R.id.recyclerView, rows);
        // list waits for the rows. Idling afterwards lets the later fetch land too, and the count
        // must then still equal rows, not twice as many.
        idleFor(1000);
        assertEquals(rows, rv.getAdapter().getItemCount());
        // The list is fetched again so that the returned views reflect the final reply.
        return list(a, R.id.recyclerView, rows);
    }

    @Test
    public void starlineRouletteAndGaliDesawarResultsAreListed() throws Exception {
        // Two starline rows: the second has open_pana and open_digit as the text null, meaning no
        // result yet.
        reply(API, "/api/starline_game_name.php", "[{\"id\":\"1\",\"market\":\"1\",\"name1\":\"10:15\",\"open_pana\":\"123\","
                + "\"open_digit\":\"6\",\"force_close\":\"0\",\"game_date\":\"2024-01-01\"},{\"id\":\"2\",\"market\":\"1\","
                + "\"name1\":\"14:15\",\"open_pana\":\"null\",\"open_digit\":\"null\",\"force_close\":\"0\",\"game_date\":\"2024-01-01\"}]");
        AppCompatActivity starline = open(ResultHistory1.class, new Intent().putExtra("type_key", "1").putExtra("type_name", "Milan"));
        assertEquals("Milan Result History", starline.getSupportActionBar().getTitle());
        RecyclerView rv = refreshed(starline, 2);
        // type_key 1 reaches the server as market=1.
        assertEquals("market=1", server.last("starline_game_name.php").query);
        // name1 10:15 is shown in 12-hour form as 10:15 AM.
        assertEquals("10:15 AM", text(rv, 0, R.id.resultTime));
        // Pana 123 and digit 6 join as { 123-6 }, while the null row shows stars in the same
        // shape.
        assertEquals("{ 123-6 }", text(rv, 0, R.id.resultLabel));
        assertEquals("{ ***-* }", text(rv, 1, R.id.resultLabel));
        starline.onBackPressed();
        Intent back = nextStarted(1000);
        // Back returns to the starline game and carries type_key along.
        assertEquals(StarlineGame.class.getName(), back.getComponent().getClassName());
        assertEquals("1", back.getStringExtra("type_key"));

        // Slot rows come from RouletteWheelTest.slot: the first opens at 09:00 with result 5, and
        // the second opens at 09:15 with a null result.
        reply(API, "/api/roulette_game.php", "[" + slot("1", "09:00:00", "09:15:00", "5", "0")
                + "," + slot("2", "09:15:00", "09:30:00", "null", "0") + "]");
        rv = refreshed(open(ResultHistory2.class, new Intent()), 2);
        // The list is reversed: row 0 is the 09:15 slot, whose null result shows as empty, and row
        // 1 is the first slot with result 5.
        assertEquals("09:15 AM", text(rv, 0, R.id.openTime));
        assertEquals("", text(rv, 0, R.id.resultLabel));
        assertEquals("5", text(rv, 1, R.id.resultLabel));

        // open_time 23:59:59 makes the first market Running with an hh:mm:ss countdown. 00:00:00
        // with no jodi gives Closed and stars, force_close 1 gives Holiday, and an open_time of
        // the text null still lists the row by name.
        reply(API, "/api/game_name_gd.php", "[" + gd("1", "Disawar", "23:59:59", "45", "0") + "," + gd("2", "Gali", "00:00:00", "null", "0")
                + "," + gd("3", "Faridabad", "12:00:00", "", "1") + "," + gd("4", "Kalyan", "null", "", "0") + "]");
        rv = refreshed(open(ResultHistory3.class, new Intent()), 4);
        assertEquals("Disawar", text(rv, 0, R.id.title));
        assertEquals("Running", text(rv, 0, R.id.status));
        assertTrue(text(rv, 0, R.id.countdown), text(rv, 0, R.id.countdown).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("**", text(rv, 1, R.id.result));
        assertEquals("Closed", text(rv, 1, R.id.status));
        assertEquals("Holiday", text(rv, 2, R.id.status));
        assertEquals("Kalyan", text(rv, 3, R.id.title));
    }

    private static String gd(String id, String name, String open, String jodi, String forceClose) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"open_time\":\"" + open + "\",\"jodi\":\"" + jodi
                + "\",\"force_close\":\"" + forceClose + "\",\"game_date\":\"2024-01-01\"}";
    }

    @Test
    public void aFailedReplyHidesTheListAndUpGoesBackToTheGame() {
        // Each pair is a screen and the screen its up button must start. This test registers no
        // replies, so every load reports no data.
        Class<?>[][] screens = {{ResultHistory1.class, StarlineGame.class}, {ResultHistory2.class, RouletteWheel.class},
                {ResultHistory3.class, GaliDesawarGame.class}, {RouletteWheel.class, Dashboard.class}};
        for (Class<?>[] s : screens) {
            // Resetting keeps the previous screen's toast from satisfying this screen's wait.
            ShadowToast.reset();
            @SuppressWarnings("unchecked")
            AppCompatActivity a = open((Class<? extends AppCompatActivity>) s[0], new Intent());
            idleUntil(() -> "No Data Found.".equals(ShadowToast.getTextOfLatestToast()), 8000);
            assertEquals(View.GONE, a.findViewById(R.id.recyclerView).getVisibility());
            // A RoboMenuItem with android.R.id.home stands for pressing the up arrow.
            a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertEquals(s[1].getName(), nextStarted(1000).getComponent().getClassName());
        }
    }
}
