/*
 * Checks the roulette slot list and a bid placed on an open slot. wheel registers the slot reply,
 * builds the screen and waits until every slot is shown as a row. Tests read each row's status and
 * tap it, expecting a toast or the start of the roulette game screen. The bid test then opens that
 * game with balance, time and bid replies from the games host, and checks the fields that were
 * posted.
 */
package com.melvora.lexa4804;

import static com.naya.devamapp.Backend.*;
import static com.naya.devamapp.Shown.list;
import static com.naya.devamapp.Shown.text;
import static org.junit.Assert.*;

import android.content.*;
import android.view.View;
import android.widget.TextView;

import com.melvora.lexa4805.GameRoulette;
import com.melvora.lexa4805.ResultHistory2;
import com.naya.devamapp.Backend;
import com.naya.devamapp.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.chart.SessionHelper;

import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RouletteWheelTest {
    private static final String GAMES = "games.example";
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
        prefs("teraSession").edit().putString("uId", "7").commit();
        prefs("orgDetails").edit().putString("app_action", "1").commit();
    }

    /** One roulette_game.php row, as RouletteWheel and ResultHistory2 read it. */
    public static String slot(String id, String from, String to, String declare, String close) {
        return "{\"id\":\"" + id + "\",\"from_time\":\"" + from + "\",\"to_time\":\"" + to + "\",\"declare\":\"" + declare
                + "\",\"close\":\"" + close + "\"}";
    }

    private static RouletteWheel wheel(String... slots) {
        reply("backend.example", "/api/roulette_game.php", "[" + String.join(",", slots) + "]");
        RouletteWheel w = Robolectric.buildActivity(RouletteWheel.class).setup().get();
        // The third argument is the number of rows to wait for, one for each slot passed in.
        list(w, R.id.recyclerView, slots.length);
        return w;
    }

    private static View row(RouletteWheel w, int i) {
        return w.<androidx.recyclerview.widget.RecyclerView>findViewById(R.id.recyclerView).getChildAt(i);
    }

    @Test
    public void slotsAndLastNumberShowAndTheOpenSlotTakesBids() {
        RouletteWheel w = wheel(slot("5", "00:00:00", "23:59:59", "null", "0"), slot("6", "10:00:00", "10:15:00", "17", "0"));
        // The list is asked for with today's date in yyyy-MM-dd form, as formatted on the device.
        assertEquals("declared=" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), server.last("roulette_game.php").query);
        // The wheel shows the last declared number: here slot 6's "17", since slot 5 is "null".
        assertEquals("17", text(w, R.id.wheelNumber));
        assertEquals("Running now", text(row(w, 0), R.id.gameStatus));
        assertEquals("Start soon", text(row(w, 1), R.id.gameStatus));
        row(w, 1).findViewById(R.id.gameContainer).performClick();
        assertEquals("Start soon", ShadowToast.getTextOfLatestToast());

        row(w, 0).findViewById(R.id.gameContainer).performClick();
        Intent game = nextStarted(1000);
        assertEquals(GameRoulette.class.getName(), game.getComponent().getClassName());
        assertEquals("5", game.getStringExtra("gameId"));
        // The game name is the slot window in 12-hour form: 00:00:00 to 23:59:59 gives "12:00 AM :
        // 11:59 PM". The game time, 23:58:59, is one minute before the slot's to_time.
        assertEquals("12:00 AM : 11:59 PM", game.getStringExtra("gameName"));
        assertEquals("23:58:59", game.getStringExtra("gameTime"));

        reply(GAMES, "/api/check_avail_amount.php", "{\"avail_amount\":\"500\"}");
        reply(GAMES, "/api/date_time.php", "{\"date\":\"2024-01-01\",\"time\":\"12:00:00\"}");
        reply(GAMES, "/api/roulette_gaming.php", "start", "{\"error\":\"false\",\"msg\":\"Bid Placed\"}");
        GameRoulette g = (GameRoulette) Backend.open(game).get();
        idleUntil(() -> text(g, R.id.balanceText).endsWith("500"), 8000);
        ((TextView) g.findViewById(R.id.numberInput)).setText("17");
        ((TextView) g.findViewById(R.id.pointsInput)).setText("20");
        g.findViewById(R.id.addBid).performClick();
        g.findViewById(R.id.submitBid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBid).performClick();
        idleUntil(() -> "Bid Placed".equals(ShadowToast.getTextOfLatestToast()), 8000);
        StandInServer.Recorded bid = server.last("roulette_gaming.php");
        // One added bid is posted as number-points with a trailing bar: number 17 and 20 points
        // give "17-20|".
        assertEquals("17-20|", bid.field("bid_array"));
        assertEquals("5", bid.field("g_id"));
        // The bid carries the slot's own to_time, not the earlier game time shown on screen.
        assertEquals("23:59:59", bid.field("to_time"));
        // After a successful submit the bid list is no longer shown.
        assertNotEquals(View.VISIBLE, g.findViewById(R.id.bidListLayout).getVisibility());
        w.findViewById(R.id.resultButton).performClick();
        assertEquals(ResultHistory2.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void holidayClosingAndHiddenSlotRules() {
        RouletteWheel w = wheel(slot("5", "00:00:00", "23:59:59", "null", "1"));
        assertEquals("Game holiday", text(row(w, 0), R.id.gameStatus));
        row(w, 0).findViewById(R.id.gameContainer).performClick();
        assertEquals("Game holiday", ShadowToast.getTextOfLatestToast());

        // A slot that closes at 00:01:30 has already passed. Tapping it reopens RouletteWheel
        // instead of starting the game.
        w = wheel(slot("5", "00:00:00", "00:01:30", "null", "0"));
        row(w, 0).findViewById(R.id.gameContainer).performClick();
        assertEquals(RouletteWheel.class.getName(), nextStarted(1000).getComponent().getClassName());

        // With app_action "0", the slot container and its status are hidden, though the row is
        // still built.
        prefs("orgDetails").edit().putString("app_action", "0").commit();
        w = wheel(slot("5", "00:00:00", "23:59:59", "null", "0"));
        assertEquals(View.INVISIBLE, row(w, 0).findViewById(R.id.gameContainer).getVisibility());
        assertEquals(View.INVISIBLE, row(w, 0).findViewById(R.id.gameStatus).getVisibility());
    }
}
