/*
 * Tests the GameGaliDesawar bid screen. setUp gives it a two-number list, a 500 balance, a
 * 10-point minimum and a server clock of 10:00, and open() starts it with an open time that
 * decides whether bidding is allowed. Tests add bids through the number and points inputs, read
 * the list after forcing a layout, and tap submit to get the summary dialog, whose confirm button
 * posts game_gd. Confirm asks date_time first, so replacing that reply moves the server clock; a
 * successful post restarts the same screen.
 */
package com.melvora.lexa4805;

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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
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

import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameGaliDesawarTest {
    /**
     * Open times compared with the server's 10:00:00: LATE is still ahead, so bidding is open,
     * while EARLY has already passed, so the screen starts closed.
     */
    static final String HOST = "app-server.example", LATE = "23:59:59", EARLY = "00:00:00";
    private StandInServer server;
    private GameGaliDesawar screen;

    @Before
    public void setUp() {
        server = Backend.start();
        prefs("teraSession").edit().putString("uId", "7").commit();
        // point_minimum 10 is the floor behind the 5-point refusal. point_price 1 makes a bid cost
        // its points, so 20 points take the 500 balance down to 480.
        prefs("orgDetails").edit().putString("point_minimum", "10").putString("point_price", "1").commit();
        // Only 12 and 34 are valid numbers; 99 is refused as Invalid Digits.
        reply(HOST, "/api/number_master.php", "[{\"number\":\"12\"},{\"number\":\"34\"}]");
        reply(HOST, "/api/check_avail_amount.php", "{\"avail_amount\":\"500\"}");
        reply(HOST, "/api/date_time.php", "{\"date\":\"2024-01-01\",\"time\":\"10:00:00\"}");
    }

    /** Starts the screen with the extras x5.BetTypeAdapter passes for the Jodi type of GameType3. */
    private void open(String openTime) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GameGaliDesawar.class)
                .putExtra("gameId", "5").putExtra("gameTitle", "DESAWAR").putExtra("gameMarket", "")
                .putExtra("gameOpen", openTime).putExtra("gameClose", openTime).putExtra("typeId", "29")
                .putExtra("typeTitle", "Jodi").putExtra("typeIcon", String.valueOf(R.drawable.color_jodi));
        screen = Backend.<GameGaliDesawar>open(i).get();
        // The number list and the balance both load asynchronously, so tests must not type until
        // the adapter is set and the 500 balance shows.
        idleUntil(() -> screen.numberInput.getAdapter() != null && text(screen.findViewById(R.id.balanceText)).endsWith("500"), 8000);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private void add(String number, String points) {
        screen.numberInput.setText(number);
        screen.pointsInput.setText(points);
        screen.findViewById(R.id.addBid).performClick();
    }

    /**
     * Robolectric runs no layout pass on its own, so the list is measured and laid out here to
     * create row views; 2000 pixels is enough height for the rows these tests add.
     */
    private RecyclerView bidList() {
        RecyclerView rv = screen.findViewById(R.id.bidList);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 2000);
        return rv;
    }

    /**
     * Returns the latest dialog shown; null means submit never opened one, as happens when a check
     * fails first.
     */
    private Dialog submit() {
        screen.findViewById(R.id.submitBid).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void bidsAreAddedRemovedAndPlaced() {
        // Registered before open, so the post made on confirm gets a success answer.
        reply(HOST, "/api/game_gd.php", "start", "{\"error\":\"false\",\"msg\":\"Bid Placed\"}");
        open(LATE);
        assertEquals("sub_game=Jodi", server.last("number_master.php").query);
        assertTrue(server.last("number_master.php").secure);
        add("12", "20");
        add("34", "30");
        assertEquals(2, bidList().getChildCount());
        // Deletes the second row (34 with 30 points), leaving only 12 with 20 points for the
        // summary.
        bidList().getChildAt(1).findViewById(R.id.bidDelete).performClick();

        Dialog summary = submit();
        assertEquals("DESAWAR (Jodi)", text(summary.findViewById(R.id.gameTitle)));
        assertEquals("1", text(summary.findViewById(R.id.totalBids)));
        // Totals are read back with a leading space: 20 points, the 500 balance, and 500 - 20 =
        // 480.
        assertEquals(" 20.0", text(summary.findViewById(R.id.totalPoints)));
        assertEquals(" 500.0", text(summary.findViewById(R.id.walletBalance)));
        assertEquals(" 480.0", text(summary.findViewById(R.id.walletAfter)));
        // Clears the record, so the requests checked below are only the ones made by confirm and
        // the reload after it.
        server.clear();
        summary.findViewById(R.id.confirmBid).performClick();
        // Success restarts GameGaliDesawar instead of returning, and the new instance asks for the
        // balance again.
        Intent again = nextStarted(8000);
        assertEquals(GameGaliDesawar.class.getName(), again.getComponent().getClassName());
        assertEquals("Bid Placed", ShadowToast.getTextOfLatestToast());
        StandInServer.Recorded bid = server.last("game_gd.php");
        // Each bid is sent as number-points followed by a pipe; to_time carries the open time
        // passed in the intent.
        assertEquals("12-20|", bid.field("bid_array"));
        assertEquals("5", bid.field("g_id"));
        assertEquals("Jodi", bid.field("sub_game"));
        assertEquals(LATE, bid.field("to_time"));
        idleUntil(() -> server.last("check_avail_amount.php") != null, 8000);
        for (String f : new String[]{"date_time.php", "game_gd.php", "check_avail_amount.php"})
            assertTrue(f, server.last(f).secure);
    }

    @Test
    public void unknownNumberLowPointsNoBidsAndLowBalanceAreRefused() {
        open(LATE);
        add("99", "20");
        assertEquals("Invalid Digits", ShadowToast.getTextOfLatestToast());
        // Neither refused add reaches the list, so submit finds no bids and shows no dialog.
        add("12", "5");
        assertEquals("Points should be greater than 10", ShadowToast.getTextOfLatestToast());
        assertEquals(0, bidList().getChildCount());
        assertNull(submit());
        assertEquals("No Bid Added", ShadowToast.getTextOfLatestToast());
        // 501 points exceed the 500 balance, so the wallet check refuses at submit and no summary
        // dialog appears.
        add("12", "501");
        assertNull(submit());
        assertEquals("Low points in wallet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorReplyIsShownAndServerClockPastOpenClosesBidding() {
        // For an error reply, msg is shown as a toast and the screen is not restarted, so the
        // 12/20 bid stays listed for the second submit.
        reply(HOST, "/api/game_gd.php", "start", "{\"error\":\"true\",\"msg\":\"Game closed\"}");
        open(LATE);
        add("12", "20");
        submit().findViewById(R.id.confirmBid).performClick();
        idleUntil(() -> "Game closed".equals(ShadowToast.getTextOfLatestToast()), 8000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        server.clear();
        // Moving the server clock to the open time itself closes bidding at confirm: an alert
        // appears and game_gd is never posted.
        reply(HOST, "/api/date_time.php", "{\"date\":\"2024-01-01\",\"time\":\"" + LATE + "\"}");
        submit().findViewById(R.id.confirmBid).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000);
        AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bid Time Closed", shadowOf(closed).getMessage().toString());
        assertNull(server.last("game_gd.php"));
        // The alert's positive button leads to Dashboard.
        closed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Dashboard.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void closedWindowRefusesBids() {
        open(EARLY);
        View addBid = screen.findViewById(R.id.addBid);
        // Add is disabled and submit is relabelled, yet performClick still runs their listeners.
        // Each answers with the closed-window toast, two toasts in all, and no bid is stored.
        assertFalse(addBid.isEnabled());
        assertEquals("Bidding Closed", text(screen.findViewById(R.id.submitBid)));
        add("12", "20");
        assertEquals("Bidding window is closed", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.submitBid).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Bidding window is closed", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.bids.isEmpty());
    }
}
