/*
 * Drives the roulette betting screen under Robolectric against canned backend replies. Each test
 * opens the screen through open with user 7 and a slot that spans the whole day, types a number
 * and points, and then reads back toasts, dialogs and recorded requests. setUp must run first: it
 * starts the backend, gives SessionHelper the application context, stores the user id and
 * registers the balance of 50 that every test relies on.
 */
package com.melvora.lexa4805;

import static com.naya.devamapp.Backend.*;
import static com.naya.devamapp.Shown.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.view.View;
import android.widget.TextView;

import com.melvora.lexa4804.Dashboard;
import com.naya.devamapp.Backend;
import com.naya.devamapp.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import app.chart.SessionHelper;

import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameRouletteTest {
    /**
     * Host under which every reply in this class is registered.
     */
    private static final String API = "games.example";
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the id is already stored when the activity is built and
        // reads it.
        prefs("teraSession").edit().putString("uId", "7").commit();
        // A balance of 50 is what the 60-point bid in badBidsAreRefusedAndABidCanBeRemoved
        // exceeds.
        reply(API, "/api/check_avail_amount.php", "{\"avail_amount\":\"50\"}");
    }

    /** Opened as the roulette list opens it; gameTime is the slot's pre-close time. */
    private static GameRoulette open(String gameTime) {
        // Only gameTime varies between callers: 23:59:00 leaves bidding open, while 00:00:00 shows
        // the slot as closed in aClosedSlotTakesNoBids.
        return (GameRoulette) Backend.open(new Intent(RuntimeEnvironment.getApplication(), GameRoulette.class).putExtra("gameId", "5")
                .putExtra("gameName", "12:00 AM : 11:59 PM").putExtra("gameOpen", "00:00:00").putExtra("gameClose", "23:59:59").putExtra("gameTime", gameTime)).get();
    }

    private static String add(GameRoulette g, String number, String points) {
        // Resetting first lets a null result mean that the click showed no toast at all, which is
        // how an accepted bid is detected.
        ShadowToast.reset();
        ((TextView) g.findViewById(R.id.numberInput)).setText(number);
        ((TextView) g.findViewById(R.id.pointsInput)).setText(points);
        g.findViewById(R.id.addBid).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static GameRoulette openWithBalance() {
        GameRoulette g = open("23:59:00");
        // Waits for the fetched balance, so the submit checks compare against 50 and not an empty
        // wallet.
        idleUntil(() -> text(g, R.id.balanceText).endsWith("50"), 8000);
        return g;
    }

    @Test
    public void badBidsAreRefusedAndABidCanBeRemoved() {
        GameRoulette g = openWithBalance();
        // Checks fire in this order: empty digits, a number outside the board (37 fails), empty
        // points, then too few points (5 fails). 10 points pass in the next test, so 10 itself is
        // allowed.
        assertEquals("Enter Digits", add(g, "", "20"));
        assertEquals("Invalid Digits", add(g, "37", "20"));
        assertEquals("Enter Points", add(g, "5", ""));
        assertEquals("Points should be greater than 10", add(g, "5", "5"));
        g.findViewById(R.id.submitBid).performClick();
        assertEquals("No Bid Added", ShadowToast.getTextOfLatestToast());
        // 36 is accepted and shows no toast, but 60 points exceed the balance of 50, so submit
        // refuses.
        assertNull(add(g, "36", "60"));
        g.findViewById(R.id.submitBid).performClick();
        assertEquals("Low points in wallet!", ShadowToast.getTextOfLatestToast());

        // Deleting the only bid hides the whole list layout.
        com.naya.devamapp.Shown.list(g, R.id.bidList, 1).getChildAt(0).findViewById(R.id.bidDelete).performClick();
        assertEquals(View.GONE, g.findViewById(R.id.bidListLayout).getVisibility());
    }

    @Test
    public void serverRefusalsKeepTheBidsAndALateServerClockClosesBidding() {
        // A server clock at noon is before the 23:59:00 slot time, so the first submit reaches
        // roulette_gaming.php.
        reply(API, "/api/date_time.php", "{\"date\":\"2024-01-01\",\"time\":\"12:00:00\"}");
        // The refusal's msg becomes the toast.
        reply(API, "/api/roulette_gaming.php", "start", "{\"error\":\"true\",\"msg\":\"Market closed\"}");
        GameRoulette g = openWithBalance();
        add(g, "0", "10");
        g.findViewById(R.id.submitBid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBid).performClick();
        idleUntil(() -> "Market closed".equals(ShadowToast.getTextOfLatestToast()), 8000);
        // Bids are sent as digit-points pairs, each ending with a bar: digit 0 with 10 points
        // gives 0-10|.
        assertEquals("0-10|", server.last("roulette_gaming.php").field("bid_array"));
        // After a refusal the bid list stays visible, so the same bids can be resubmitted.
        assertEquals(View.VISIBLE, g.findViewById(R.id.bidListLayout).getVisibility());

        // Clearing the recorded requests makes the null check below prove that nothing was posted
        // in this round.
        server.clear();
        // 23:59:30 is past the 23:59:00 slot time, so the screen closes bidding before posting.
        reply(API, "/api/date_time.php", "{\"date\":\"2024-01-01\",\"time\":\"23:59:30\"}");
        g.findViewById(R.id.submitBid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBid).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000);
        AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bid Time Closed", shadowOf(closed).getMessage().toString());
        assertNull(server.last("roulette_gaming.php"));
        closed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the closed dialog leads to the dashboard.
        assertEquals(Dashboard.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void aClosedSlotTakesNoBids() {
        // With gameTime 00:00:00 the screen disables bidding on open, without waiting for any
        // reply.
        GameRoulette g = open("00:00:00");
        android.widget.Button addBid = g.findViewById(R.id.addBid);
        assertFalse(addBid.isEnabled());
        assertEquals("Bidding Closed", addBid.getText().toString());
        // performClick runs the listener even on a disabled button, so the listener itself must
        // refuse with this toast.
        assertEquals("Bidding window is closed", add(g, "5", "20"));
        g.findViewById(R.id.submitBid).performClick();
        assertEquals("Bidding window is closed", ShadowToast.getTextOfLatestToast());
    }
}
