/*
 * Provides the sign-in screen. onCreate sends an existing session straight back to Launcher;
 * otherwise the button checks connectivity and both fields, then performLogin posts the
 * credentials. The request carries a one-off key built by generateAuthKey from the device id, a
 * timestamp and two random strings, shuffled together. On success the profile goes into the
 * "teraSession" preferences and the same key into SessionHelper before Launcher reopens and reads
 * them. The register and reset handlers hand over to the Register and Forgot screens.
 */
package com.talmerel.futurescope;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.naya.devamapp.R;

import app.chart.JsonHolder;
import app.chart.NetworkUtil;
import app.chart.SessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melvora.lexa4801.ExitActivity;

import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Login  extends AppCompatActivity{

    EditText userIdField, passwordField;
    Button loginButton;
    String userId, password;
    /**
     * Read again on every button press, so connectivity is checked at the time of the attempt, not
     * only when the screen opened.
     */
    boolean isNetworkAvailable;
    ProgressDialog progressDialog;

    /**
     * Shared by performLogin, its header override and its success handler, so the key saved after
     * sign-in is the one sent in AUTHNEW. A second attempt before the first reply replaces it.
     */
    String authToken = "";
    /**
     * The device id, timestamp, letters and key are joined with dots and then shuffled, so the
     * dots land at random places. For example, a 16-character ANDROID_ID gives 16 + 12 + 30 + 50
     * characters plus 3 dots = 111 characters.
     */
    private String generateAuthKey() {
        String deviceId = getAndroidId();
        String timestamp = getTimestamp();
        String randomLetters = generateRandomLetters();
        String randomKey = generateRandomKey();
        String combinedKey = deviceId + "." + timestamp + "." + randomLetters + "." + randomKey;
        return shuffleString(combinedKey);
    }
    private void redirectIfLoggedIn() {
        SharedPreferences pref = getSharedPreferences("teraSession", MODE_PRIVATE);
        String loginId = pref.getString("uId", "");
        if (!loginId.equals("")) {
            Intent i = new Intent(getBaseContext(), Launcher.class);
            startActivity(i);
            finish();
        }
    }

    private void performLogin(final String userId, final String password) {
        authToken = generateAuthKey();
        // The fixed parts give 95 characters before the device id, so only an id shorter than 5
        // characters falls under 100. An empty id, for example, gives 95, and a second key is
        // appended for 190.
        if(authToken.length() < 100){
            authToken = authToken + generateAuthKey();
        }
        // Shown before the request is queued. It is not cancelable, so it stays until one of the
        // two listeners dismisses it.
        progressDialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://service.example/api/customer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a JSONException below still leaves the
                        // dialog closed.
                        progressDialog.dismiss();
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject json = jsonHolder.getJson();
                        try {
                            // Success requires the text "false". Any other value shows error_msg,
                            // and a missing field only logs the exception, leaving the user on
                            // this screen with no message.
                            String error = json.getString("error");
                            if (error.equals("false")) {
                                String id       = json.getString("id");
                                String fullname = json.getString("fullname");
                                String username = json.getString("username");
                                String mobile   = json.getString("mobile");
                                String email    = json.getString("email");
                                SharedPreferences pref = getSharedPreferences("teraSession", MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                // These keys are the ones Launcher reads: uId decides whether the
                                // login screen is needed, and the others feed the test-account
                                // checks.
                                editor.putString("uId",       id);
                                editor.putString("uFullName", fullname);
                                editor.putString("uUserName", username);
                                editor.putString("uMobile",   mobile);
                                editor.putString("uEmail",    email);
                                editor.apply();

                                SessionHelper.saveToken(SessionHelper.tokenKey, authToken);
                                // Launcher runs its whole check again, now with uId stored.
                                Intent i = new Intent(Login.this, Launcher.class);
                                startActivity(i);
                                finish();
                            } else {
                                String errorMsg = json.getString("error_msg");
                                Toast.makeText(Login.this,errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the VolleyError's text as is, covering both network failures and HTTP
                // error statuses.
                Toast.makeText(Login.this,error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Uses the authToken field set at the start of performLogin, not the headers from
                // SessionHelper that Launcher sends.
                params.put("AUTHNEW", authToken);
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "login");
                params.put("username", userId);
                params.put("password", password);
                return params;
            }
        };
        Volley.newRequestQueue(Login.this).add(strRequest);
    }

    /**
     * Returns a message sentence instead of null when no address is available. That sentence then
     * becomes the device id part of the auth key.
     */
    public static String getWifiManagerMacAddress(Context context)
    {
        WifiManager wifiMan = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        String macAddr = wifiMan.getConnectionInfo().getMacAddress();
        return macAddr == null ? "Device don't have mac address or wi-fi is disabled"
                : macAddr;
    }

    private String getTimestamp() {
        // Gives 12 digits: two each for year, month, day, hour (0-23), minute and second, in the
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        Date now = new Date();
        return format.format(now);
    }

    /**
     * Builds 50 characters, each taken with SecureRandom from 36 symbols (digits and uppercase
     * letters).
     */
    public static String generateRandomId() {
        String ALLOWED_CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random random = new SecureRandom();
        int length = 50;
        final StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return sb.toString();
    }

    /**
     * Has the same output shape as generateRandomId: 50 digits or uppercase letters.
     */
    private static String generateRandomKey() {
        String ALLOWED_CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random random = new SecureRandom();
        int length = 50;
        final StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return sb.toString();
    }

    // Recursively splits the string in halves and joins them in random order.
    static String shuffleString(String s) {
        // Characters are kept and only their order changes. For example, "abcd" splits into "ab"
        // and "cd", each of which may flip, and then the halves may swap, giving 8 of the 24
        // possible orders.
        if (s.length() <= 1) {
            return s;
        } else {
            int split = s.length() / 2;
            String part1 = shuffleString(s.substring(0, split));
            String part2 = shuffleString(s.substring(split));

            if (Math.random() > 0.5) {
                return part1 + part2;
            } else {
                return part2 + part1;
            }
        }
    }

    protected void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Falls back to the wlan0 hardware address when ANDROID_ID is null or empty.
     */
    public String getAndroidId() { // not getDeviceId: Context.getDeviceId() (API 34) returns int
        String deviceId = Settings.Secure.getString(
                getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if(deviceId == null || deviceId.isEmpty()){
            deviceId = this.getWifiMacAddress();
        }else{
            return deviceId;
        }
        return deviceId;
    }

    /**
     * Scans the network interfaces and keeps only "wlan0". Any exception, including one from
     * listing the interfaces, leaves mac empty and falls through to the Wi-Fi manager lookup.
     */
    public String getWifiMacAddress() {
        String mac = "";
        try {
            String interfaceName = "wlan0";
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)){
                    continue;
                }
                byte[] mac_bytes = intf.getHardwareAddress();
                if (mac_bytes == null) {
                    mac = "";
                }
                StringBuilder buf = new StringBuilder();
                // Each byte becomes two uppercase hex digits and a colon, so bytes 0x02 and 0x1A
                // give "02:1A:" before the trailing colon is removed. A null address array throws
                // here and is caught below, leaving mac empty.
                for (byte aMac_bytes : mac_bytes) {
                    buf.append(String.format("%02X:",aMac_bytes));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                mac = buf.toString();
            }
        } catch (Exception ex) {
            // ignored; falls back to the Wi-Fi manager below
        }

        if(mac.isEmpty()){
            mac = getWifiManagerMacAddress(this);
        }else{
            return mac;
        }
        return mac;
    }
    /**
     * On API 24 and up, ints(97, 123) draws code points 97 to 122, which are "a" to "z", so the
     * result is 30 lowercase letters. Older devices get generateRandomId's 50 characters instead.
     */
    public String generateRandomLetters() {
        Random random = new SecureRandom();
        String randomLetters;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Use streams
            randomLetters = random.ints(97, 123)
                    .limit(30)
                    .collect(StringBuilder::new,
                            StringBuilder::appendCodePoint,
                            StringBuilder::append)
                    .toString();
        } else {
            // Fallback for older devices
            return generateRandomId();
        }
        if(randomLetters == null){
            return generateRandomId();
        }
        return randomLetters;
    }
    @Override
    public void onBackPressed(){
        // Back exits the app instead of returning to a previous screen.
        ExitActivity.exitApplication(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nl04);

        // A stored session goes back to Launcher once and closes this screen.
        redirectIfLoggedIn();
        // redirectIfLoggedIn may already have called finish(). Returning here skips building the
        // dialog and the listeners for a screen that is closing.
        if (isFinishing()) {
            return;
        }

        progressDialog = new ProgressDialog(Login.this, R.style.StyledDialog);
        progressDialog.setMessage(getString(R.string.pro_loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        isNetworkAvailable = NetworkUtil.isOnline(getBaseContext());
        SharedPreferences pref = getSharedPreferences("teraSession", MODE_PRIVATE);
        String loginId = pref.getString("uId", "");
        if(!loginId.isEmpty()){
            Intent i = new Intent(getBaseContext(), Launcher.class);
            startActivity(i);
        }
        userIdField     = findViewById(R.id.user_id);
        passwordField   = findViewById(R.id.user_pwd);
        loginButton     = findViewById(R.id.login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNetworkAvailable = NetworkUtil.isOnline(getBaseContext());
                userId = userIdField.getText().toString().trim();
                // Both fields are trimmed, so leading or trailing spaces are never sent and a
                // password of only spaces counts as blank.
                password = passwordField.getText().toString().trim();
                if (!isNetworkAvailable) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Login.this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.internet_unavailable);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    androidx.appcompat.app.AlertDialog d = builder.create();
                    d.show();
                } else {
                    // Checks run in order: the network first, then the id, then the password. Only
                    // the first failure is reported.
                    if (userId.equals("")) {
                        Toast.makeText(Login.this,"Id Field is Blank.", Toast.LENGTH_SHORT).show();
                        userIdField.setCursorVisible(true);
                        userIdField.requestFocus();
                    }else if(password.equals("")){
                        Toast.makeText(Login.this,"Password Field is Blank.", Toast.LENGTH_SHORT).show();
                        passwordField.setCursorVisible(true);
                        passwordField.requestFocus();
                    }else{
                        hideKeyboard(passwordField);
                        performLogin(userId, password);
                    }
                }
            }
        });
    }
    // handle actionbar clicks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home button, exits the app.
        ExitActivity.exitApplication(this);

        return super.onOptionsItemSelected(item);
    }
    public void onRegisterClick(View v) {
        Intent i = new Intent(this, Register.class);
        startActivity(i);
        finish();
    }

    public void onResetClick(View v) {
        // finish() only marks the activity to close, so calling it before startActivity still
        // opens Forgot.
        finish();
        Intent i = new Intent(this, Forgot.class);
        startActivity(i);
    }
}
