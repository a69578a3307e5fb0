/*
 * Runs the splash screen: onCreate reads the installed version code and checkAppVersion posts a
 * request whose reply decides what happens next. The reply's first object can store the app_action
 * and login flags in the "bombayOrgDetails" preferences. It then shows an update dialog, shows a
 * maintenance popup, or continues to validateSession. Network errors and malformed replies also
 * continue to validateSession, which can force app_action to "0" for matched accounts and then
 * calls launchNextScreen. launchNextScreen reads both preference files and, after a three-second
 * pause, starts the login, result or dashboard screen. Values written with apply() are already
 * visible in memory, so the flags stored from the reply are what launchNextScreen reads in the
 * same run.
 */
package com.talmerel.futurescope;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.naya.devamapp.R;

import app.chart.SessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melvora.lexa4801.ExitActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Launcher extends AppCompatActivity {

    // Switches listed test accounts to result-only mode before moving on.
    private void validateSession() {
        String name;
        String username;
        String email;
        String mobile;
        // "teraSession" holds the profile fields that Login writes after a successful sign-in; a
        // key that was never written reads as an empty string.
        SharedPreferences pref = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        name     = pref.getString("uFullName", "");
        username = pref.getString("uUserName", "");
        email    = pref.getString("uEmail", "");
        mobile   = pref.getString("uMobile", "");

        // A JSON null saved by Login can come back as the text "null", so that text is cleared
        // here; otherwise it would be tested against the account lists like a real value.
        if (name.equalsIgnoreCase("null")) name = "";
        if (username.equalsIgnoreCase("null")) username = "";
        if (email.equalsIgnoreCase("null")) email = "";
        if (mobile == null || mobile.equalsIgnoreCase("null")) mobile = "";

        // A match on any of these six numbers writes app_action "0", the same result-only value
        // that the two helper methods write.
        if (mobile.equalsIgnoreCase("5550100001") ||
                mobile.equalsIgnoreCase("5550100002") ||
                mobile.equalsIgnoreCase("5550100003") ||
                mobile.equalsIgnoreCase("5550100004") ||
                mobile.equalsIgnoreCase("5550100005") ||
                mobile.equalsIgnoreCase("5550100006")) {
            SharedPreferences setting = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
            SharedPreferences.Editor editor = setting.edit();
            editor.putString("app_action", "0");
            editor.apply();
        }
        // Name, username and email each go through both helpers. Nothing later in this method sets
        // app_action back, so any single match overrides whatever the version reply stored a
        // moment earlier.
        resetTestAccountPartial(name);
        resetTestAccountExact(name);
        resetTestAccountPartial(username);
        resetTestAccountExact(username);
        resetTestAccountPartial(email);
        resetTestAccountExact(email);

        // Runs only after all overrides, so launchNextScreen reads the final app_action.
        launchNextScreen();
    }
    /**
     * Sends type=viewall with headers from SessionHelper. Every branch of the reply handling
     * either calls validateSession, shows the update dialog (whose buttons decide what follows),
     * or shows the maintenance popup, whose dismissal exits the app.
     */
    private void checkAppVersion(final int currentAppVersion) {
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://service.example/api/version.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty array or a body that is not a JSON array throws
                            // JSONException and goes straight to validateSession.
                            JSONObject object = new JSONArray(response).getJSONObject(0);
                            // If appid does not match, nothing is stored and the splash moves on.
                            if(object.getString("appid").equalsIgnoreCase("sampleapp")) {
                                if (object.has("app_action")) {
                                    String app_action = object.getString("app_action");
                                    // An empty value or the text "null" is stored as "0".
                                    // launchNextScreen starts a screen only for "0" or "1" in its
                                    // logged-in branch, so this keeps that branch from getting an
                                    // unmatched value.
                                    if (app_action == null || app_action.equalsIgnoreCase("null") || app_action.isEmpty()) {
                                        app_action = "0";
                                    }
                                    SharedPreferences preferences = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("app_action", app_action);
                                    editor.apply();
                                }
                                // "login" is required. A reply without it throws here after
                                // app_action may already be saved, and the flow still continues
                                // through validateSession.
                                String loginStatus = object.getString("login");
                                SharedPreferences preferences = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("login", loginStatus);
                                editor.apply();
                                String msg_type = object.getString("type");
                                // Type "1" is a version notice and "2" a maintenance notice. Any
                                // other type skips both and goes on.
                                if (msg_type.trim().equals("1")) {
                                    // A non-numeric version throws NumberFormatException, which
                                    // the catch below takes like a malformed reply.
                                    int latestVersionCode = Integer.parseInt(object.getString("version"));
                                    if (!String.valueOf(latestVersionCode).equals("")) {
                                        // For example, an installed code of 12 with a server
                                        // version of 14 shows the dialog, while an installed 14 or
                                        // 15 continues.
                                        if (currentAppVersion < latestVersionCode) {
                                            final String mandatory = object.getString("mandatory");
                                            final String app_url = object.getString("app_url");
                                            String content = object.getString("content");
                                            showUpdateDialog(content, mandatory, app_url);
                                        } else {
                                            validateSession();
                                        }
                                    } else {
                                        validateSession();
                                    }
                                } else if (msg_type.trim().equals("2")) {
                                    // The start and end times go through formatDate, so text
                                    // outside "yyyy-MM-dd HH:mm:ss" is shown exactly as sent.
                                    String maintenanceStart = object.getString("m_start");
                                    String maintenanceEnd = object.getString("m_end");
                                    String maintenanceContent = object.getString("m_content");
                                    showMaintenancePopup(maintenanceStart, maintenanceEnd, maintenanceContent);
                                } else {
                                    validateSession();
                                }
                            } else {
                                validateSession();
                            }
                        } catch (JSONException | NumberFormatException e) {
                            validateSession();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or an HTTP error status still lets the user past the splash,
                // using whatever flags were stored in earlier runs.
                validateSession();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Overriding getHeaders and getParams makes every call to this endpoint carry the
                // session headers and a form body.
                return SessionHelper.getAuthHeaders();
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "viewall");
                return params;
            }
        };

        // A new queue is created for each call. Volley delivers the listeners on the main thread,
        // which the dialog and popup code needs.
        Volley.newRequestQueue(Launcher.this).add(strRequest);
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "MMMM dd, yyyy, hh:mm aa", for example "2024-03-05
     * 09:30:00" becomes "March 05, 2024, 09:30 AM". Input it cannot parse is returned unchanged.
     */
    private String formatDate(String inputDate) {

        // "HH" is the 0-23 hour field, so a noon or afternoon hour keeps its PM.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The constructor without a locale uses the device's default locale, so month names and
        // the AM/PM marker follow the device language.
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM dd, yyyy, hh:mm aa");

        Date date = null;
        try {
            date = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            // On a parse failure, date stays null and the raw input is returned below.
            e.printStackTrace();
        }

        if (date != null) {
            return outputFormat.format(date);
        }
        return inputDate;
    }

    // Test accounts whose value contains one of these parts only see results.
    private void resetTestAccountPartial(String value){
        // contains() is case-sensitive, so only the listed spellings match. For example, "johnny"
        // and "mydemo" match, while "JOHN" does not match here and is caught only by
        // resetTestAccountExact.
        if(value.contains("john") ||
                value.contains("John") ||
                value.contains("johndoe") ||
                value.contains("Johndoe") ||
                value.contains("playstore") ||
                value.contains("Playstore") ||
                value.contains("playstorecnx") ||
                value.contains("Playstorecnx") ||
                value.contains("demo")
        ){
            SharedPreferences setting = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
            SharedPreferences.Editor editor = setting.edit();
            editor.putString("app_action","0");
            editor.apply();
        }
    }
    // Test accounts whose value equals one of these only see results.
    private void resetTestAccountExact(String value){
        // equalsIgnoreCase compares the whole value, so "Tester88" matches but "tester88x" does
        // not. "demo" appears only in the partial list, so an exact "Demo" matches neither method.
        if(value.equalsIgnoreCase("john") ||
                value.equalsIgnoreCase("John") ||
                value.equalsIgnoreCase("johndoe") ||
                value.equalsIgnoreCase("Johndoe") ||
                value.equalsIgnoreCase("playstore") ||
                value.equalsIgnoreCase("Playstore") ||
                value.equalsIgnoreCase("playstorecnx") ||
                value.equalsIgnoreCase("Playstorecnx") ||
                value.equalsIgnoreCase("tester88")
        ){
            SharedPreferences setting = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
            SharedPreferences.Editor editor = setting.edit();
            editor.putString("app_action","0");
            editor.apply();
        }
    }

    /**
     * Chooses the next screen. Login "0" (also the default when never stored) goes to
     * ResultDetails. Login "1" with no stored uId goes to the class named by
     * SessionHelper.loginActivity. Otherwise app_action "0" goes to ResultDetails and "1" to
     * SessionHelper.dashboardActivity, and any other app_action starts nothing.
     */
    private void launchNextScreen() {
        final Intent intentScreen;
        SharedPreferences appDetails = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
        String loginStatus = appDetails.getString("login", "0");
        String app_action  = appDetails.getString("app_action", "0");
        SharedPreferences session = getSharedPreferences("teraSession", MODE_PRIVATE);
        String sid = session.getString("uId", "");
        if (!loginStatus.equalsIgnoreCase("0")) {
            // For example, login "2" with an empty uId skips the login screen and is routed by
            // app_action instead.
            if (loginStatus.equalsIgnoreCase("1") && sid.equals("")) {
                String next_screen = SessionHelper.loginActivity;
                try {
                    // The login and dashboard screens are loaded by class name, so a name that
                    // matches no class closes the splash without starting anything.
                    Class<?> screenClass = Class.forName(next_screen);
                    intentScreen = new Intent(getBaseContext(), screenClass);
                    // The three-second wait runs on a background thread so the splash stays drawn
                    // without blocking the main thread. startActivity and finish sit in finally,
                    // so an interrupted sleep still navigates.
                    Thread welcomeThread = new Thread() {

                        @Override
                        public void run() {
                            try {
                                sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                startActivity(intentScreen);
                                finish();
                            }
                        }
                    };
                    welcomeThread.start();
                } catch (ClassNotFoundException e) {
                    finish();
                }
            }else {
                if(app_action.equalsIgnoreCase("0")){
                    intentScreen = new Intent(this, ResultDetails.class);
                    Thread welcomeThread = new Thread() {

                        @Override
                        public void run() {
                            try {
                                sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                startActivity(intentScreen);
                                finish();
                            }
                        }
                    };
                    welcomeThread.start();
                }else if(app_action.equalsIgnoreCase("1")){
                    String next_screen = SessionHelper.dashboardActivity;
                    try {
                        Class<?> screenClass = Class.forName(next_screen);
                        intentScreen = new Intent(getBaseContext(), screenClass);
                        Thread welcomeThread = new Thread() {

                            @Override
                            public void run() {
                                try {
                                    sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } finally {
                                    startActivity(intentScreen);
                                    finish();
                                }
                            }
                        };
                        welcomeThread.start();
                    } catch (ClassNotFoundException e) {
                        finish();
                    }
                }
            }
        }else{
            // When login is "0", ResultDetails is shown whatever uId or app_action hold.
            intentScreen = new Intent(this, ResultDetails.class);
            Thread welcomeThread = new Thread() {

                @Override
                public void run() {
                    try {
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        startActivity(intentScreen);
                        finish();
                    }
                }
            };
            welcomeThread.start();
        }
    }

    /**
     * versionCode is the integer build number compared against the server's "version". If the
     * package lookup fails, only the stack trace is printed and no request is sent.
     */
    private void checkVersion(){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            checkAppVersion(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is not cancelable, so the user must press a button. "Update Now" only opens
     * app_url with ACTION_VIEW and does not call validateSession, so the splash stays underneath.
     */
    public void showUpdateDialog(String content, String mandatory, final String url) {
        new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle)
                .setTitle("Update Available")
                .setMessage(content)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the exact text "1" makes "Later" exit the app; "0", an empty string
                        // or any other value resumes the normal flow.
                        if(mandatory.equals("1")){
                            ExitActivity.exitApplication(Launcher.this);
                        }else {
                            validateSession();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Fills a popup from layout nl06 with the two formatted times and the message, then shows it
     * later through PopupDisplayTask. Outside touches do not close it, and any dismissal exits the
     * app, so the user cannot get past the splash from here.
     */
    public void showMaintenancePopup(
            String startDate, String endDate, String content
    ){
        PopupWindow pw = new PopupWindow(Launcher.this);
        View v = View.inflate(Launcher.this, R.layout.nl06, null);
        pw.setContentView(v);
        pw.setWidth (ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setTouchable(true);
        pw.setFocusable(true);
        pw.setOutsideTouchable(false);
        // Context.getColor(int) exists only from API 23 (M). Below that, no background drawable is
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pw.setBackgroundDrawable(new ColorDrawable(getColor(R.color.transparent)));
        }
        TextView startDateView = v.findViewById(R.id.m_s_date);
        TextView endDateView = v.findViewById(R.id.m_e_date);
        TextView contentView = v.findViewById(R.id.m_content);
        startDateView.setText(formatDate(startDate));
        endDateView.setText(formatDate(endDate));
        contentView.setText(content);
        // new Handler() binds to the current thread's looper, which here is the main thread where
        // Volley delivered the reply. After 100 ms PopupDisplayTask runs, and it passes the show
        // step to runOnUiThread.
        new Handler().postDelayed(new PopupDisplayTask(this, pw, v), 100L);
        // The listener is set before the delayed show runs, so it is already in place once the
        // popup is visible.
        pw.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ExitActivity.exitApplication(Launcher.this);
                    }
                }
        );
    }


    /**
     * setAppContext runs before checkVersion, which builds the request whose headers come from
     * SessionHelper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionHelper.setAppContext(getApplicationContext());
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.nl03);
        getSupportActionBar().hide();
        checkVersion();
    }
}
