/*
 * Tests the GameRBracket bid screen. setUp gives it a 1000 balance, a 10-point minimum and a
 * server clock of 10:00, and open() starts it with an open time that decides whether bidding is
 * allowed. Choosing the hr or fr option fills a list of ten numbers, one add places the typed
 * points on every listed number, and submit opens a confirm dialog whose OK posts all bids to
 * multibid_game. Confirm checks date_time first, and a successful post restarts the screen.
 */
package com.melvora.lexa4805;

import static com.naya.devamapp.Backend.idleUntil;
import static com.naya.devamapp.Backend.nextStarted;
import static com.naya.devamapp.Backend.prefs;
import static com.naya.devamapp.Backend.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvora.lexa4804.Dashboard;
import com.naya.devamapp.Backend;
import com.naya.devamapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameRBracketTest {
    /**
     * Open times compared with the server's 10:00:00: LATE keeps bidding open and is always the
     * close time, while EARLY has passed, so the screen starts closed.
     */
    static final String HOST = "server.example", LATE = "23:59:59", EARLY = "00:00:00";
    private StandInServer server;
    private GameRBracket screen;

    @Before
    public void setUp() {
        server = Backend.start();
        prefs("teraSession").edit().putString("uId", "7").commit();
        prefs("orgDetails").edit().putString("point_minimum", "10").putString("point_price", "1").commit();
        // The balance is displayed with a thousands separator, which open() waits for as 1,000.
        reply(HOST, "/api/check_avail_amount.php", "{\"avail_amount\":\"1000\"}");
        reply(HOST, "/api/date_time.php", "{\"date\":\"2024-01-01\",\"time\":\"10:00:00\"}");
    }

    /** Starts the screen with the extras x5.BetTypeAdapter passes for the Jodi Digits type of GameType1. */
    private void open(String openTime) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GameRBracket.class)
                .putExtra("gameId", "4").putExtra("gameTitle", "KALYAN").putExtra("gameMarket", "")
                .putExtra("gameOpen", openTime).putExtra("gameClose", LATE).putExtra("typeId", "4")
                .putExtra("typeTitle", "Jodi Digits").putExtra("typeIcon", String.valueOf(R.drawable.color_jodi_digits));
        screen = Backend.<GameRBracket>open(i).get();
        idleUntil(() -> text(screen.findViewById(R.id.total_balance)).endsWith("1,000"), 8000);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Forces a measure and layout so the list creates row views; 4000 pixels of height fit the ten
     * rows these tests can show.
     */
    private RecyclerView list(int id) {
        RecyclerView rv = screen.findViewById(id);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** The texts of view child in each row of list id. */
    private String shown(int id, int child) {
        RecyclerView rv = list(id);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            sb.append(text(rv.getChildAt(i).findViewById(child))).append(' ');
        }
        return sb.toString().trim();
    }

    /** Types the points, taps Add and waits out the one-second progress dialog. */
    private void add(String points) {
        ((EditText) screen.findViewById(R.id.points_input)).setText(points);
        screen.findViewById(R.id.add_bid).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns the latest dialog ever shown, which need not be one that this tap opened.
     */
    private Dialog submit() {
        screen.findViewById(R.id.sel_bid).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void halfAndFullOptionsAreBidAndSubmitted() {
        // A success reply with an empty bid_error, so msg is the text that gets toasted.
        reply(HOST, "/api/multibid_game.php", "start", "{\"error\":\"false\",\"bid_error\":\"\",\"msg\":\"Bids placed\"}");
        open(LATE);
        screen.findViewById(R.id.hr).performClick();
        // hr lists ten numbers, and fr replaces them with the ten doubled digits.
        assertEquals("05 16 27 38 49 50 61 72 83 94", shown(R.id.type_recycler, R.id.bidTypeNumber));
        screen.findViewById(R.id.fr).performClick();
        assertEquals("00 11 22 33 44 55 66 77 88 99", shown(R.id.type_recycler, R.id.bidTypeNumber));
        // One add of 10 points makes a bid for each of the ten listed numbers; deleting the first
        // row drops 00.
        add("10");
        list(R.id.bid_recycler).getChildAt(0).findViewById(R.id.bidDelete).performClick();
        assertEquals("11 22 33 44 55 66 77 88 99", shown(R.id.bid_recycler, R.id.bidNumber));

        Dialog confirm = submit();
        assertEquals("9", text(confirm.findViewById(R.id.bids_count)));
        // The debit is 9 bids × 10 points × point_price 1 = 90, shown as 90.0 with a leading
        // space.
        assertEquals(" 90.0", text(confirm.findViewById(R.id.bids_debit)));
        confirm.findViewById(R.id.btn_ok).performClick();
        Intent again = nextStarted(8000);
        assertEquals(GameRBracket.class.getName(), again.getComponent().getClassName());
        assertEquals("Bids placed", ShadowToast.getTextOfLatestToast());
        StandInServer.Recorded bid = server.last("multibid_game.php");
        // Each bid is number-points-dash followed by a pipe; sub_game is the type title and
        // from_time is the open time from the intent.
        assertEquals("11-10-|22-10-|33-10-|44-10-|55-10-|66-10-|77-10-|88-10-|99-10-|", bid.field("bid_array"));
        assertEquals("Jodi Digits", bid.field("sub_game"));
        assertEquals(LATE, bid.field("from_time"));
    }

    @Test
    public void noTypeLowPointsNoBidsAndLowBalanceAreRefused() {
        open(LATE);
        // With no option chosen, the add is refused before any list is filled.
        add("10");
        assertEquals("Select Bid Type", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.hr).performClick();
        add("5");
        assertEquals("Points should be greater than 10", ShadowToast.getTextOfLatestToast());
        // Nothing was added, so submit shows no dialog at all.
        assertNull(submit());
        assertEquals("No Bid Added", ShadowToast.getTextOfLatestToast());
        // 101 points on ten numbers is 1010, over the 1000 balance. The bids are listed, but
        // submit refuses without a new dialog, so the latest dialog is still the progress dialog
        // from add.
        add("101");
        assertEquals(10, list(R.id.bid_recycler).getChildCount());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(progress, submit());
        assertEquals("Low points in wallet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bidErrorOrMsgIsShownAndServerClockPastOpenClosesBidding() {
        // A non-empty bid_error is toasted instead of msg, even though the post succeeds and the
        // screen restarts.
        reply(HOST, "/api/multibid_game.php", "start", "{\"error\":\"false\",\"bid_error\":\"05 is closed\",\"msg\":\"Bids placed\"}");
        open(LATE);
        screen.findViewById(R.id.hr).performClick();
        add("10");
        submit().findViewById(R.id.btn_ok).performClick();
        nextStarted(8000);
        assertEquals("05 is closed", ShadowToast.getTextOfLatestToast());

        // With error true, msg is toasted and no restart happens. screen still refers to the
        // instance opened first, whose bids remain for the next submits.
        reply(HOST, "/api/multibid_game.php", "start", "{\"error\":\"true\",\"bid_error\":\"\",\"msg\":\"Game closed\"}");
        submit().findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> "Game closed".equals(ShadowToast.getTextOfLatestToast()), 8000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        server.clear();
        // The server clock now equals the open time, so confirm shows the closed alert and never
        // posts; the alert's positive button opens Dashboard.
        reply(HOST, "/api/date_time.php", "{\"date\":\"2024-01-01\",\"time\":\"" + LATE + "\"}");
        submit().findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000);
        AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bid Time Closed", shadowOf(closed).getMessage().toString());
        assertNull(server.last("multibid_game.php"));
        closed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Dashboard.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void closedWindowRefusesBids() {
        open(EARLY);
        // Add is disabled and submit is relabelled, but performClick still runs the listeners: the
        // add and the submit each toast the closed-window message, two toasts in all.
        assertFalse(screen.findViewById(R.id.add_bid).isEnabled());
        assertEquals("Bidding Closed", text(screen.findViewById(R.id.sel_bid)));
        screen.findViewById(R.id.hr).performClick();
        add("10");
        submit();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Bidding window is closed", ShadowToast.getTextOfLatestToast());
    }
}
