package com.melvora.lexa4805;

import static com.naya.devamapp.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvora.lexa4804.Dashboard;
import com.melvora.lexa4808.UpiPayment2;
import com.melvora.lexa4808.UpiResponse;
import com.naya.devamapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.chart.SessionHelper;
import backend.StandInServer;
import upi.PaymentRequest;

@RunWith(RobolectricTestRunner.class)
public class AMoneyTest {
    /**
     * Host under which every reply in this class is registered; the balance, add-wallet and status
     * calls are all answered from it.
     */
    private static final String API = "wallet-api.example";
    /**
     * Package name that install() registers in the first test, so the card tied to it has an app
     * to pay through.
     */
    private static final String GPAY = "com.google.android.apps.nbu.paisa.user";
    private StandInServer server;

    @Before
    public void setUp() {
        server = start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
        // The uId here is what add_wallet sends as f_uid, and the name and mobile end up in the
        // WhatsApp fallback text.
        prefs("teraSession").edit().putString("uId", "7").putString("uFullName", "Asha Rao").putString("uMobile", "9000000001").commit();
        // Payees are set for only two cards, so the other two stay hidden unless a test adds one;
        // min_deposit 500 is the floor that a 499 deposit trips.
        prefs("orgDetails").edit().putString("gpay", "pay@okaxis").putString("paytm", "pt@paytm").putString("min_deposit", "500")
                .putString("whatsapp", "+91 98765-43210").commit();
        // Default answers: a 1250 balance, an add_wallet success whose trans_id the status call
        // must carry, and a plain status acknowledgement.
        reply(API, "/api/check_avail_amount.php", "{\"avail_amount\":\"1250\"}");
        reply(API, "/api/add_wallet.php", "{\"error\":\"false\",\"trans_id\":\"TXN-0042\",\"amount\":\"600\"}");
        reply(API, "/api/wallet_status.php", "{\"error\":\"false\"}");
    }

    /**
     * Registers a bare package with the shadow package manager so the screen's installed-app check
     * finds it; no other package details are filled in.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Starts AMoney naming Wallet as its caller and runs it through create, start and resume, so
     * its views exist and its first balance request is already sent.
     */
    private static AMoney screen() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AMoney.class).putExtra("from", Wallet.class.getName());
        return Robolectric.buildActivity(AMoney.class, i).setup().get();
    }

    private static void deposit(AMoney a, String amount) {
        ((EditText) a.findViewById(R.id.amountInput)).setText(amount);
        a.findViewById(R.id.depositButton).performClick();
    }

    @Test
    public void depositShowsEnabledCardsAndReportsThePaymentAppsAnswer() {
        install(GPAY);
        AMoney a = screen();
        assertEquals(View.VISIBLE, a.findViewById(R.id.gpayCard).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.paytmCard).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.phonePeCard).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.upiCard).getVisibility());
        // The balance arrives asynchronously, so the test polls for up to 8 seconds until the text
        // is filled; the reply "1250" is shown as 1250.0.
        idleUntil(() -> ((TextView) a.findViewById(R.id.walletAmount)).getText().length() > 0, 8000);
        assertEquals("1250.0", ((TextView) a.findViewById(R.id.walletAmount)).getText().toString());

        a.findViewById(R.id.gpayCard).performClick();
        assertTrue(((RadioButton) a.findViewById(R.id.gpayRadio)).isChecked());
        deposit(a, "600");
        // wallet_status is sent only after the payment step answers, so waiting for it means the
        // whole add-then-report sequence has run.
        idleUntil(() -> server.last("wallet_status.php") != null, 8000);
        StandInServer.Recorded add = server.last("add_wallet.php");
        // The typed 600 is sent as 600.0, with t_type cr and t_method set to the chosen card's
        // key.
        assertEquals("7|600.0|cr|gpay", add.field("f_uid") + "|" + add.field("amount") + "|" + add.field("t_type") + "|" + add.field("t_method"));
        StandInServer.Recorded status = server.last("wallet_status.php");
        // No answer was queued on UpiPayment2 before this deposit, and the report that follows
        // says failed under add_wallet's trans_id.
        assertEquals("TXN-0042|failed|gpay", status.field("trans_id") + "|" + status.field("status") + "|" + status.field("t_method"));
        assertTrue(status.field("t_response").contains("transactionId=0042"));
        assertTrue(add.secure && status.secure);
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        // Runs pending main-thread work for 200 ms, so a delayed launch would show up before the
        // test asserts that none happened.
        idleFor(200);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Queues a success answer for the next payment run; the same 600 deposit now leads to
        // PSuccess.
        UpiPayment2.setNextAnswer(UpiResponse.Status.SUCCESS);
        deposit(a, "600");
        Intent done = nextStarted(8000);
        assertEquals(PSuccess.class.getName(), done.getComponent().getClassName());
        assertEquals("success", server.last("wallet_status.php").field("status"));
        assertEquals("Payment Success", ShadowToast.getTextOfLatestToast());
        // Back from PSuccess is expected to open Dashboard rather than return to this screen.
        open(done).get().onBackPressed();
        assertEquals(Dashboard.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void anEmptyBalanceLeavesTheScreenUp() {
        // Overrides setUp's balance reply with an empty value.
        reply(API, "/api/check_avail_amount.php", "{\"avail_amount\":\"\"}");
        AMoney a = screen();
        idleUntil(() -> server.last("check_avail_amount.php") != null, 8000);
        // Extra idle time after the request is recorded lets the screen handle the reply before
        // the empty text is checked.
        idleFor(300);
        assertEquals("", ((TextView) a.findViewById(R.id.walletAmount)).getText().toString());
    }

    @Test
    public void smallAmountsAreRefusedAndAMissingAppOrPayeeFallsBackToWhatsApp() {
        // Only this package is installed, so the card tied to GPAY has no app to hand the payment
        // to.
        install("net.one97.paytm");
        AMoney a = screen();
        deposit(a, "");
        assertEquals("Enter Point to add", ShadowToast.getTextOfLatestToast());
        deposit(a, "499");
        // The floor comes from min_deposit and is printed as a double, so 499 is refused and 500.0
        // appears in the message.
        assertEquals("Add Fund point should be greater than 500.0", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Expected fallback link. Its phone parameter is the stored whatsapp value with the plus
        // sign, space and dash dropped, and its text carries the amount as 600.0 plus the session
        // name and mobile.
        String chat = "https://api.whatsapp.com/send?phone=919876543210&text=I want to deposit 600.0\nFullname : Asha Rao\nMobile No. : 9000000001";
        deposit(a, "600");
        // Three cases follow, and each opens this same chat link instead of paying: no card
        // chosen, a chosen card whose app is missing, and a payee stored as the text "null".
        assertEquals("no method chosen", chat, nextStarted(1000).getDataString());
        a.findViewById(R.id.gpayCard).performClick();
        deposit(a, "600");
        assertEquals("gpay not installed", chat, nextStarted(1000).getDataString());
        a.findViewById(R.id.paytmCard).performClick();
        prefs("orgDetails").edit().putString("paytm", "null").commit();
        deposit(a, "600");
        assertEquals("no paytm payee", chat, nextStarted(1000).getDataString());
        // With no WhatsApp number left the fallback cannot open. Across every refused or
        // redirected deposit in this test, add_wallet is never called.
        prefs("orgDetails").edit().remove("whatsapp").commit();
        deposit(a, "600");
        assertEquals("WhatsApp number is not available now, try again later", ShadowToast.getTextOfLatestToast());
        idleFor(300);
        assertNull(server.last("add_wallet.php"));
    }

    @Test
    public void upiPaymentReportsACancel() {
        // A upi payee makes the upi card visible; on this path the answer is queued on
        // PaymentRequest instead of UpiPayment2.
        prefs("orgDetails").edit().putString("upi", "shop@upi").commit();
        AMoney a = screen();
        assertEquals(View.VISIBLE, a.findViewById(R.id.upiCard).getVisibility());
        a.findViewById(R.id.upiCard).performClick();
        PaymentRequest.setNextAnswer(PaymentRequest.Answer.CANCEL);
        deposit(a, "600");
        idleUntil(() -> server.last("wallet_status.php") != null, 8000);
        assertEquals("upi", server.last("add_wallet.php").field("t_method"));
        assertEquals("cancel", server.last("wallet_status.php").field("status"));
        assertEquals("Payment Cancel", ShadowToast.getTextOfLatestToast());
    }
}
