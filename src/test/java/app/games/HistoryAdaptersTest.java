/*
 * Robolectric tests for the history and schedule list adapters. The first test lays out a one-row
 * list, checks the text the row shows, taps it, and asserts which screen the started Intent
 * targets. For the starline and roulette histories it also checks what that screen sends to the
 * server and shows in its action bar. The second test binds one row holder to a game, rebinds it
 * to another, and asserts that the countdown follows only the new game.
 */
package app.games;

import static com.naya.devamapp.Backend.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.*;

import com.melvora.lexa4805.*;
import com.naya.devamapp.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalTime;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

import app.chart.SessionHelper;
import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryAdaptersTest {

    /**
     * Measuring and laying out at 1080 by 1920 creates the row holders; without it
     * findViewHolderForAdapterPosition returns null. The function receives the host and the list
     * because some adapters take both.
     */
    private static RecyclerView show(BiFunction<Activity, RecyclerView, RecyclerView.Adapter<?>> adapter) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        rv.setAdapter(adapter.apply(host, rv));
        host.setContentView(rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * Asserts the row-0 text before clicking, so a wrong binding fails here rather than as a wrong
     * Intent.
     */
    private static Intent tap(RecyclerView rv, int id, String shown) {
        TextView row = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
        assertEquals(shown, row.getText().toString());
        row.performClick();
        return nextStarted(1000);
    }

    @Test
    public void rowTapsOpenTheirHistoryScreensWithTheGame() {
        StandInServer server = Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
        // The second entry is null; only row 0 is checked and tapped.
        List<GameItem> items = Arrays.asList(new GameItem("4", "Kalyan", "", ""), null);
        RecyclerView standard = show((a, rv) -> new HistoryListAdapter(a, rv, items));
        Intent i = tap(standard, R.id.title, "Kalyan");
        assertEquals(GameHistory1.class.getName(), i.getComponent().getClassName());
        assertEquals("4 Kalyan", i.getStringExtra("gameId") + " " + i.getStringExtra("gameTitle"));

        List<GameItem> starline = Arrays.asList(new GameItem("9", "14:00:00", "2", "Starline Night"));
        // The row turns 14:00:00 into 02:00 PM. The screen then sends the item's first and third
        // fields as g_id and market, and shows the raw time as title and the last field as
        // subtitle.
        i = tap(show((a, rv) -> new GameHistoryAdapter(a, rv, starline)), R.id.gameTitle, "02:00 PM");
        GameHistory2 h2 = Backend.<GameHistory2>open(i).get();
        idleUntil(() -> server.last("starline_game.php") != null, 8000);
        assertEquals("9 2", server.last("starline_game.php").field("g_id") + " " + server.last("starline_game.php").field("market"));
        assertEquals("14:00:00 Starline Night", h2.getSupportActionBar().getTitle() + " " + h2.getSupportActionBar().getSubtitle());

        List<GameItem> roulette = Arrays.asList(new GameItem("3", "14:00:00", "15:30:00", "", "0"));
        // The row joins start and end with a colon, while the screen title joins them with a dash.
        i = tap(show((a, rv) -> new RouletteHistoryAdapter(a, rv, roulette)), R.id.gameTitle, "02:00 PM : 03:30 PM");
        GameHistory3 h3 = Backend.<GameHistory3>open(i).get();
        idleUntil(() -> server.last("roulette_gaming.php") != null, 8000);
        assertEquals("3", server.last("roulette_gaming.php").field("g_id"));
        assertEquals("Roulette : 02:00 PM - 03:30 PM", h3.getSupportActionBar().getTitle());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aReboundRowCountsDownToItsNewGameOnly() {
        // The games differ only in their third field, 23:59:59 against 23:58:59, so the second
        // countdown runs about sixty seconds below the first.
        List<GameItem> games = Arrays.asList(new GameItem("1", "Disawar", "23:59:59", "45", "0", "2024-01-01"),
                new GameItem("2", "Gali", "23:58:59", "45", "0", "2024-01-01"));
        List<BiFunction<Activity, RecyclerView, RecyclerView.Adapter<?>>> lists = Arrays.asList((a, rv) -> new ScheduleAdapter(a, rv, games),
                (a, rv) -> new GameListAdapter3(a, rv, games), (a, rv) -> new GameListAdapter2(a, rv, games));
        for (BiFunction<Activity, RecyclerView, RecyclerView.Adapter<?>> list : lists) {
            RecyclerView rv = show(list);
            RecyclerView.Adapter adapter = rv.getAdapter();
            // Creating and binding by hand keeps one holder object, so the second bind rebinds a
            // recycled row.
            RecyclerView.ViewHolder row = adapter.createViewHolder(rv, 0);
            TextView countdown = row.itemView.findViewById(R.id.countdown);
            adapter.onBindViewHolder(row, 0);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            int first = LocalTime.parse(countdown.getText()).toSecondOfDay();
            adapter.onBindViewHolder(row, 1);
            // the first game's timer would tick again halfway through this
            ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
            // The value falls below first minus 30 only if the text comes from the second game;
            // the margin absorbs ticks between readings.
            assertTrue(countdown.getText().toString(), LocalTime.parse(countdown.getText()).toSecondOfDay() < first - 30);
        }
    }
}
