/*
 * Covers the wallet screen and the screens its buttons open: the history list, the withdraw form
 * and the add-money screen. Tests seed the teraSession and orgDetails preferences before building
 * each activity, because the screens read the user id, name, payout details, withdrawal window and
 * minimum when created. They then click, wait on replies from the backend started in setUp, and
 * check toasts, texts, started intents and the fields and queries of recorded requests. The
 * history test also pages past twenty rows and opens a receipt in a dialog.
 */
package com.melvora.lexa4805;

import static com.naya.devamapp.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.naya.devamapp.R;

import helper.FullImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.chart.SessionHelper;
import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private static final String BACKEND = "backend.example";
    /**
     * A three-line bank string that the withdraw form sends unchanged as t_response.
     */
    private static final String BANK = "Account Holder : Asha\nAccount Number : 123\nIfsc Code : AB0001";
    private StandInServer server;

    @Before
    public void setUp() {
        server = start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
        // The full name asha r. rao yields the avatar initials ARR, one letter per word.
        prefs("teraSession").edit().putString("uId", "7").putString("uFullName", "asha r. rao").commit();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        // Reads through the decor view so the same helper serves activities and list rows.
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * open and close are stored as wotime and wctime before the screen is built, because the
     * window is checked when withdraw is pressed.
     */
    private static Wallet openWallet(String open, String close) {
        prefs("orgDetails").edit().putString("wotime", open).putString("wctime", close).commit();
        return Robolectric.buildActivity(Wallet.class).setup().get();
    }

    private static <T extends android.app.Activity> T fromWallet(Class<T> screen, String type) {
        // type and from are set as the wallet sets them, so back on the opened screen returns to
        // Wallet.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", type).putExtra("from", Wallet.class.getName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    private static WMoney withdraw(String amount, int method) {
        // uPaytm and uBank are set and uPhonepe is the text null, which hides that option; the
        // minimum is 1000.
        prefs("teraSession").edit().putString("uPaytm", "9000000001").putString("uPhonepe", "null").putString("uBank", BANK).commit();
        prefs("orgDetails").edit().putString("min_withdrawal", "1000").commit();
        // Checks the given radio, types the amount and presses withdraw, then returns the form for
        // further checks.
        WMoney w = fromWallet(WMoney.class, null);
        ((android.widget.RadioButton) w.findViewById(method)).setChecked(true);
        ((android.widget.EditText) w.findViewById(R.id.withdrawAmountInput)).setText(amount);
        w.findViewById(R.id.withdrawButton).performClick();
        return w;
    }

    private static String row(int n, String tType, String status, String receipt) {
        return "{\"id\":\"" + n + "\",\"trans_id\":\"TX" + n + "\",\"type\":\"WALLET\",\"title\":\"Added to\",\"subject\":\"Wallet\","
                + "\"description\":\"From Online\",\"t_type\":\"" + tType + "\",\"amount\":\"1500\",\"date\":\"2024-03-05 09:30:00\","
                + "\"status\":\"" + status + "\"" + (receipt == null ? "" : ",\"req_receipt\":\"" + receipt + "\"") + "}";
    }

    /**
     * Scrolls and then forces a measure and layout on a 480 by 800 area, so child views and
     * holders exist for the requested position.
     */
    private static RecyclerView list(WHistory h, int position) {
        RecyclerView rv = h.findViewById(R.id.historyRecycler);
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    @Test
    public void walletShowsBalanceBadgeAvatarAndOpensItsScreens() {
        reply("betting-app.example", "/api/check_avail_amount.php", "{\"avail_amount\":\"12345.9\"}");
        Wallet w = openWallet("00:00:00", "23:59:59");
        idleUntil(() -> text(w, R.id.balance_text).length() > 0, 8000);
        // 12345.9 is shown cut down to whole units with grouping, as ₹12,345; the badge shows the
        // same figure without the sign.
        assertEquals("₹12,345", text(w, R.id.balance_text));
        // The balance request carries user_id from the session.
        assertEquals("7", server.last("check_avail_amount.php").field("user_id"));
        TextView badge = w.findViewById(R.id.wallet_badge_text);
        assertEquals("12,345", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("ARR", ((TextDrawable) ((ImageView) w.findViewById(R.id.profile_image)).getDrawable()).getText());

        // Each row is a button, the screen it starts and the type extra it passes. Add-money and
        // withdraw pass no type, and every intent carries from set to Wallet.
        Object[][] buttons = {{R.id.my_bid_btn, WHistory.class, "bid"}, {R.id.win_btn, WHistory.class, "win"},
                {R.id.transaction_btn, WHistory.class, "transaction"}, {R.id.request_btn, WHistory.class, "request"},
                {R.id.add_money_btn, AMoney.class, null}, {R.id.withdraw_btn, WMoney.class, null}};
        for (Object[] b : buttons) {
            w.findViewById((Integer) b[0]).performClick();
            Intent next = nextStarted(1000);
            assertEquals(((Class<?>) b[1]).getName(), next.getComponent().getClassName());
            assertEquals(b[2], next.getStringExtra("type"));
            assertEquals(Wallet.class.getName(), next.getStringExtra("from"));
        }
    }

    @Test
    public void anEmptyBalanceLeavesTheWalletUp() {
        reply("betting-app.example", "/api/check_avail_amount.php", "{\"avail_amount\":\"\"}");
        Wallet w = openWallet("00:00:00", "23:59:59");
        idleUntil(() -> server.last("check_avail_amount.php") != null, 8000);
        idleFor(300);
        // An empty avail_amount leaves balance_text empty without closing the screen. idleFor
        // gives the reply time to be handled first.
        assertEquals("", text(w, R.id.balance_text));
    }

    @Test
    public void withdrawOutsideTheWindowOnlyTellsTheHours() {
        // A window from 00:00:00 to 00:00:01 is closed for all but a second of the day. Both ends
        // show as 12:00 AM because seconds are dropped, and no screen is started.
        Wallet closed = openWallet("00:00:00", "00:00:01");
        closed.findViewById(R.id.withdraw_btn).performClick();
        assertEquals("You can withdraw between 12:00 AM to 12:00 AM", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void historyListsRowsLoadsTheNextPageAndOpensAReceipt() {
        reply(BACKEND, "/api/check_avail_amount.php", "{\"avail_amount\":\"250\"}");
        // Page one is 20 rows: row 0 is a successful credit and the rest are pending debits.
        // Scrolling to the last of them asks for page 2.
        StringBuilder page = new StringBuilder("[" + row(0, "cr", "success", null));
        for (int n = 1; n < 20; n++) {
            page.append(",").append(row(n, "dr", "pending", null));
        }
        reply(BACKEND, "/api/wallet_history.php", page + "]");
        WHistory h = fromWallet(WHistory.class, "win");
        assertEquals("Winning History", h.getSupportActionBar().getTitle());
        idleUntil(() -> ((RecyclerView) h.findViewById(R.id.historyRecycler)).getAdapter() != null, 8000);
        // The balance of 250 is parsed as a number and shown as 250.0.
        assertEquals("250.0", text(h, R.id.balanceValue));
        assertTrue(server.last("check_avail_amount.php").secure && server.last("wallet_history.php").secure);
        // Type win asks for lottery=yes and t_type=cr, starting from page 1.
        assertEquals("f_uid=7&lottery=yes&t_type=cr&page=1", server.last("wallet_history.php").query);

        View first = list(h, 0).getChildAt(0);
        String shown = "";
        for (int id : new int[]{R.id.serial_number, R.id.title, R.id.type_text, R.id.amount, R.id.status, R.id.date}) {
            shown += text(first, id) + "|";
        }
        // Row 0 shows the trans_id, the title, cr as Credit, 1500 as 1500.0, success capitalised
        // and the date as day, month name and year. It has no receipt, so image_view is gone.
        assertEquals("TX0|Added to|Credit|1500.0|Success|05 Mar 2024|", shown);
        assertEquals(View.GONE, first.findViewById(R.id.image_view).getVisibility());
        View second = list(h, 0).getChildAt(1);
        assertEquals("Debit", text(second, R.id.type_text));
        assertEquals("Pending", text(second, R.id.status));

        // The next page holds one row with a receipt, registered before the scroll triggers the
        // fetch.
        reply(BACKEND, "/api/wallet_history.php", "[" + row(20, "cr", "success", "r20.jpg") + "]");
        list(h, 19);
        // Scrolling to index 19 triggers the page-2 fetch. The idle covers any delay before it,
        // and the wait needs 21 items with the last one filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> h.historyItems.size() == 21 && h.historyItems.get(20) != null, 8000);
        assertEquals("f_uid=7&lottery=yes&t_type=cr&page=2", server.last("wallet_history.php").query);
        RecyclerView rv = list(h, 20);
        View receipt = rv.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.image_view);
        // A row with req_receipt shows its image.
        assertEquals(View.VISIBLE, receipt.getVisibility());
        receipt.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(d.findViewById(R.id.big_image) instanceof FullImageView);
        // Clicking the image opens a dialog holding a FullImageView; a height of -1 is
        // MATCH_PARENT.
        assertEquals(-1, d.getWindow().getAttributes().height);
    }

    @Test
    public void aBadBalanceReplyClosesTheHistoryProgress() {
        // Both a reply without avail_amount and one with an empty value must still dismiss
        // progressDialog.
        for (String balance : new String[]{"{\"msg\":\"no wallet\"}", "{\"avail_amount\":\"\"}"}) {
            // Clearing makes each round's wait depend on its own request.
            server.clear();
            reply(BACKEND, "/api/check_avail_amount.php", balance);
            WHistory h = fromWallet(WHistory.class, "bid");
            idleUntil(() -> server.last("check_avail_amount.php") != null, 8000);
            idleFor(300);
            assertFalse(balance, h.progressDialog.isShowing());
        }
    }

    @Test
    public void eachHistoryTypeAsksForItsOwnRows() {
        reply(BACKEND, "/api/check_avail_amount.php", "{\"avail_amount\":\"0\"}");
        reply(BACKEND, "/api/wallet_history.php", "[]");
        // bid asks for customer-logged lottery debits, request for customer-logged non-lottery
        // debits, and transaction only for lottery=no with no t_type.
        String[][] types = {{"bid", "Bid History", "f_uid=7&log_by=customer&lottery=yes&t_type=dr&page=1"},
                {"request", "Withdraw History", "f_uid=7&log_by=customer&lottery=no&t_type=dr&page=1"},
                {"transaction", "Transaction History", "f_uid=7&lottery=no&page=1"}};
        for (String[] t : types) {
            server.clear();
            WHistory h = fromWallet(WHistory.class, t[0]);
            assertEquals(t[1], h.getSupportActionBar().getTitle());
            idleUntil(() -> server.last("wallet_history.php") != null, 8000);
            assertEquals(t[2], server.last("wallet_history.php").query);
            // Back returns to Wallet for every type.
            h.onBackPressed();
            assertEquals(Wallet.class.getName(), nextStarted(1000).getComponent().getClassName());
        }
    }

    @Test
    public void withdrawPostsTheRequestWithTheChosenPayout() {
        reply("wallet-api.example", "/api/check_avail_amount.php", "{\"avail_amount\":\"5000\"}");
        reply("wallet-api.example", "/api/add_wallet.php", "{\"error\":\"false\",\"msg\":\"Request sent\"}");
        WMoney w = withdraw("1500", R.id.bankOption);
        idleUntil(() -> "Request sent".equals(ShadowToast.getTextOfLatestToast()), 8000);
        StandInServer.Recorded r = server.last("add_wallet.php");
        // The post carries f_uid 7, t_type dr, the amount 1500 as 1500.0, t_method bank and the
        // stored bank text as t_response.
        assertEquals("7|dr|1500.0|bank", r.field("f_uid") + "|" + r.field("t_type") + "|" + r.field("amount") + "|" + r.field("t_method"));
        assertEquals(BANK, r.field("t_response"));
        // After success the form reloads the balance as 5000.0 and clears the amount field.
        idleUntil(() -> text(w, R.id.withdrawBalance).equals("5000.0"), 8000);
        assertEquals("", text(w, R.id.withdrawAmountInput));
        // The set uPaytm keeps its option visible, while the text null in uPhonepe hides that
        // option.
        assertEquals(View.VISIBLE, w.findViewById(R.id.paytmOption).getVisibility());
        assertEquals(View.GONE, w.findViewById(R.id.phonePeOption).getVisibility());
        w.onBackPressed();
        assertEquals(Wallet.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void withdrawBelowTheMinimumOrOfflineIsRefused() {
        WMoney w = withdraw("999", R.id.paytmOption);
        // 999 is below the minimum, shown as 1000.0. Next, 1000 passes the minimum and reaches the
        // network check.
        assertEquals("Minimum withdraw point is 1000.0", ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        withdraw("1000", R.id.paytmOption);
        assertEquals(w.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
        idleFor(300);
        // Neither the refused amount nor the offline attempt posts anything.
        assertNull(server.last("add_wallet.php"));
    }
}
