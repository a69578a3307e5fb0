/*
 * Tests what the Launcher splash does with the version.php reply. It checks which screen it starts
 * next, what it stores in bombayOrgDetails, and the update dialog and maintenance popup it can
 * show. The route depends on the reply's type, login and app_action, on whether teraSession holds
 * a uId, and on the account stored with it. Each test restarts the backend so earlier reply files
 * are gone, and it files its reply before launch() because the splash requests on setup.
 */
package com.talmerel.futurescope;

import static com.naya.devamapp.Backend.idleUntil;
import static com.naya.devamapp.Backend.nextStarted;
import static com.naya.devamapp.Backend.prefs;
import static com.naya.devamapp.Backend.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvora.lexa4801.ExitActivity;
import com.naya.devamapp.Backend;
import com.naya.devamapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    private static void version(String json) {
        // The reply is served as a one-element JSON array, so the object is wrapped in brackets.
        reply("service.example", "/api/version.php", "[" + json + "]");
    }

    private static Launcher launch() {
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    @Test
    public void versionReplyIsStoredAndResultsHomeFollows() {
        // app_action is the text null here.
        version("{\"appid\":\"sampleapp\",\"login\":\"0\",\"app_action\":\"null\",\"type\":\"0\"}");
        launch();
        Intent next = nextStarted(8000);
        assertEquals(ResultDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("0", prefs("bombayOrgDetails").getString("login", null));
        // A null app_action is saved as 0, while login is saved as sent.
        assertEquals("0", prefs("bombayOrgDetails").getString("app_action", null));
        StandInServer.Recorded r = server.last("version.php");
        // The request is posted with type viewall and carries an Authnew header.
        assertEquals("viewall", r.field("type"));
        assertNotNull(r.headers.get("Authnew"));
    }

    @Test
    public void missingOrDottedVersionStillMovesOn() {
        // No reply file has been filed yet, and the splash must still go on to ResultDetails.
        launch();
        assertEquals(ResultDetails.class.getName(), nextStarted(8000).getComponent().getClassName());
        // Type 1 with a dotted version such as 1.2.0 must not stop the splash from moving on to
        // ResultDetails.
        version("{\"appid\":\"sampleapp\",\"login\":\"0\",\"type\":\"1\",\"version\":\"1.2.0\"}");
        launch();
        assertEquals(ResultDetails.class.getName(), nextStarted(8000).getComponent().getClassName());
    }

    @Test
    public void resultsOnlyActionWithSessionOpensResultsHome() {
        // A session exists, but app_action 0 still routes to the results home.
        prefs("teraSession").edit().putString("uId", "7").commit();
        version("{\"appid\":\"sampleapp\",\"login\":\"1\",\"app_action\":\"0\",\"type\":\"0\"}");
        launch();
        assertEquals(ResultDetails.class.getName(), nextStarted(8000).getComponent().getClassName());
    }

    @Test
    public void testAccountsSwitchToResultsOnly() {
        // Each pair is a teraSession key and a value that the test expects to switch the app to
        // results only.
        String[][] accounts = {{"uMobile", "5550100004"}, {"uFullName", "my demo"}, {"uUserName", "Tester88"},
                {"uEmail", "playstore@x.example"}};
        for (String[] account : accounts) {
            // The preferences are cleared first, so each round holds only uId and the one account
            // key under test.
            prefs("teraSession").edit().clear().putString("uId", "7").putString(account[0], account[1]).commit();
            version("{\"appid\":\"sampleapp\",\"login\":\"1\",\"app_action\":\"1\",\"type\":\"0\"}");
            launch();
            // The account value is the assertion message, so a failure names its round.
            assertEquals(account[1], ResultDetails.class.getName(), nextStarted(8000).getComponent().getClassName());
            // Although the reply sent app_action 1, 0 is what gets stored for these accounts.
            assertEquals("0", prefs("bombayOrgDetails").getString("app_action", null));
        }
    }

    @Test
    public void mandatoryUpdateLaterClosesTheApp() {
        // With type 1, version 9 and mandatory 1, the splash shows an update dialog whose message
        // is the content field.
        version("{\"appid\":\"sampleapp\",\"login\":\"0\",\"type\":\"1\",\"version\":\"9\",\"mandatory\":\"1\","
                + "\"app_url\":\"http://app.example/get\",\"content\":\"New version\"}");
        Launcher launcher = launch();
        // The dialog appears only after the reply arrives, so it is awaited rather than read at
        // once.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version", shadowOf(dialog).getMessage().toString());
        // On a mandatory update, the negative button starts ExitActivity and finishes the splash.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(ExitActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void optionalUpdateLaterMovesOn() {
        version("{\"appid\":\"sampleapp\",\"login\":\"0\",\"type\":\"1\",\"version\":\"9\",\"mandatory\":\"0\","
                + "\"app_url\":\"http://app.example/get\",\"content\":\"New version\"}");
        launch();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000);
        // With mandatory 0, the same button lets the splash go on to ResultDetails.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(ResultDetails.class.getName(), nextStarted(8000).getComponent().getClassName());
    }

    @Test
    public void maintenancePopupShowsDatesAndClosesTheAppWhenDismissed() {
        // Type 2 asks for the maintenance popup, with m_start and m_end given as yyyy-MM-dd
        // HH:mm:ss.
        version("{\"appid\":\"sampleapp\",\"login\":\"0\",\"type\":\"2\",\"m_start\":\"2024-03-05 09:30:00\","
                + "\"m_end\":\"2024-03-06 12:00:00\",\"m_content\":\"Back soon\"}");
        launch();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 8000);
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Each date is shown with the full month name, a two-digit day, the year and 12-hour time
        // with AM or PM.
        assertEquals("March 05, 2024, 09:30 AM", ((TextView) pw.getContentView().findViewById(R.id.m_s_date)).getText().toString());
        assertEquals("March 06, 2024, 12:00 PM", ((TextView) pw.getContentView().findViewById(R.id.m_e_date)).getText().toString());
        assertEquals("Back soon", ((TextView) pw.getContentView().findViewById(R.id.m_content)).getText().toString());
        // Dismissing the popup starts ExitActivity.
        pw.dismiss();
        assertEquals(ExitActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void loginRequiredWithoutSessionOpensLogin() {
        version("{\"appid\":\"sampleapp\",\"login\":\"1\",\"app_action\":\"1\",\"type\":\"0\"}");
        launch();
        assertEquals(Login.class.getName(), nextStarted(8000).getComponent().getClassName());
        // With login 1 and no stored uId, the splash routes to Login, and login is still saved as
        // 1.
        assertEquals("1", prefs("bombayOrgDetails").getString("login", null));
    }

    @Test
    public void bettingActionWithSessionAsksForDashboardByName() {
        prefs("teraSession").edit().putString("uId", "7").putString("uUserName", "asha").commit();
        version("{\"appid\":\"sampleapp\",\"login\":\"1\",\"app_action\":\"1\",\"type\":\"0\"}");
        launch();
        // Dashboard is checked only by its class name string. A username not among the listed
        // accounts keeps this route.
        assertEquals("com.melvora.lexa4804.Dashboard", nextStarted(8000).getComponent().getClassName());
    }
}
