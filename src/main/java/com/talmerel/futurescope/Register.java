/*
 * Collects the sign-up fields, checks connectivity and that none is blank, then posts
 * type=register. performRegister first builds a token with generateAuthKey and keeps it in
 * authToken, so the AUTHNEW header and the extra handed to Verification carry the same value. If
 * the reply's error is "false", the reply's id and the entered details, without the password, go
 * to Verification and this screen closes. Otherwise the server's error_msg is shown.
 */
package com.talmerel.futurescope;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up form. The new account is posted to customer.php with a fresh AUTHNEW token; on success
 * Verification confirms the mobile number and saves that token with the session.
 */
public class Register extends AppCompatActivity {

    EditText fullNameField, userNameField, mobileField, emailField, passwordField;
    Button registerButton;
    /**
     * Filled by each click before validation and read later by getParams and the success handler,
     * so the values sent are those from the last click.
     */
    String fullName, userName, mobile, email, password;
    boolean isNetworkAvailable;
    ProgressDialog progressDialog;

    /**
     * Regenerated at the start of each performRegister.
     */
    String authToken = "";

    /** Made as Login makes its token: deviceId.timestamp.letters.key, shuffled. */
    private String generateAuthKey() {
        // ANDROID_ID comes first. When it is null or empty, the Wi-Fi MAC from SessionHelper is
        // used instead.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = SessionHelper.getWifiMac(this);
        }
        // Twelve digits, two each for year, month, day, hour, minute and second, in the device's
        // default time zone.
        String timestamp = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
        // The four parts are joined with dots before shuffling, so the key's length depends on
        // what the SessionHelper helpers return.
        String combinedKey = deviceId + "." + timestamp + "." + SessionHelper.randomId() + "." + SessionHelper.randomAlphanumeric();
        return Login.shuffleString(combinedKey);
    }

    private void performRegister() {
        authToken = generateAuthKey();
        // A key under 100 characters gets one more freshly generated key appended; the length is
        // not checked again.
        if (authToken.length() < 100) {
            authToken = authToken + generateAuthKey();
        }
        progressDialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://service.example/api/customer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing so a malformed reply can't leave the dialog up.
                        progressDialog.dismiss();
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject json = jsonHolder.getJson();
                        try {
                            // Any value other than the string "false" shows error_msg. A reply
                            // missing either key is only logged.
                            String error = json.getString("error");
                            if (error.equals("false")) {
                                Intent i = new Intent(Register.this, Verification.class);
                                i.putExtra("id",       json.getString("id"));
                                i.putExtra("fullName", fullName);
                                i.putExtra("userName", userName);
                                i.putExtra("mobile",   mobile);
                                i.putExtra("email",    email);
                                i.putExtra("token",    authToken);
                                startActivity(i);
                                // This screen closes, so it is no longer below Verification on the
                                // back stack.
                                finish();
                            } else {
                                String errorMsg = json.getString("error_msg");
                                Toast.makeText(Register.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures show Volley's error text and close the dialog.
                Toast.makeText(Register.this, error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Unlike the other requests here, only the AUTHNEW header is sent, read from
                // authToken when Volley builds the request.
                Map<String, String> params = new HashMap<String, String>();
                params.put("AUTHNEW", authToken);
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "register");
                params.put("fullname", fullName);
                params.put("username", userName);
                params.put("mobile", mobile);
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        Volley.newRequestQueue(Register.this).add(strRequest);
    }

    /**
     * Returns false for a non-empty value. For an empty one it toasts "<name> Field is Blank.",
     * shows the cursor, focuses the field and returns true.
     */
    private boolean isBlank(String value, EditText field, String name) {
        if (!value.equals("")) {
            return false;
        }
        Toast.makeText(Register.this, name + " Field is Blank.", Toast.LENGTH_SHORT).show();
        field.setCursorVisible(true);
        field.requestFocus();
        return true;
    }

    /**
     * Hides the soft keyboard using the window token of the given view.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onBackPressed() {
        // Back always opens Login and closes the form.
        startActivity(new Intent(this, Login.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        progressDialog = new ProgressDialog(Register.this, R.style.StyledDialog);
        progressDialog.setMessage(getString(R.string.pro_loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        fullNameField   = findViewById(R.id.reg_full_name);
        userNameField   = findViewById(R.id.reg_user_name);
        mobileField     = findViewById(R.id.reg_mobile);
        emailField      = findViewById(R.id.reg_email);
        passwordField   = findViewById(R.id.reg_pwd);
        registerButton  = findViewById(R.id.register_btn);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five fields are read and trimmed on every click, password included, so
                // leading or trailing spaces in a password are dropped.
                isNetworkAvailable = NetworkUtil.isOnline(getBaseContext());
                fullName = fullNameField.getText().toString().trim();
                userName = userNameField.getText().toString().trim();
                mobile   = mobileField.getText().toString().trim();
                email    = emailField.getText().toString().trim();
                password = passwordField.getText().toString().trim();
                // When offline, a dialog is shown and validation is skipped. When online, the
                // isBlank calls run in field order and the && chain stops at the first blank one.
                // For example, with User Name empty only "User Name Field is Blank." appears and
                // Mobile is not checked.
                if (!isNetworkAvailable) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Register.this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.internet_unavailable);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();
                } else if (!isBlank(fullName, fullNameField, "Full Name")
                        && !isBlank(userName, userNameField, "User Name")
                        && !isBlank(mobile, mobileField, "Mobile")
                        && !isBlank(email, emailField, "Email")
                        && !isBlank(password, passwordField, "Password")) {
                    // The keyboard is hidden before the progress dialog appears and the request is
                    // sent.
                    hideKeyboard(passwordField);
                    performRegister();
                }
            }
        });
    }
}
