/*
 * Shows the stored profile, lets the user set a new password and shows the wallet balance in the
 * toolbar. onCreate copies the teraSession preferences into fields and views, wires the update
 * button and starts fetchWallet. The button's checks decide whether changePassword posts to the
 * server, and changePassword hides the button behind a progress bar until either listener restores
 * it. The balance lands in the wallet field and reaches the toolbar through updateWalletView,
 * which both the wallet response and onCreateOptionsMenu call because walletText exists only after
 * the menu is inflated.
 */
package com.melvora.lexa4804;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.chart.JsonHolder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.naya.devamapp.R;

import app.chart.SessionHelper;

public class MProfile extends AppCompatActivity {

    TextView nameText, mobileText, emailText, userNameText;
    EditText passwordInput, confirmPasswordInput;
    /**
     * Profile strings read from teraSession; the literal "null" is replaced by an empty string in
     * onCreate.
     */
    String userId, fullName, userName, mobile, email, dateOfBirth, facebook, address;
    TextView updateButton;
    ProgressBar progressBar;
    TextView walletText;
    /**
     * Last parsed balance; 0 hides the toolbar amount.
     */
    double wallet = 0.00;

    private void changePassword(final String uId, final String pass) {
        // The button stays hidden until a response or an error arrives, so a second request can't
        // be started meanwhile.
        updateButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://games.example/api/customer.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                updateButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                JsonHolder parser = new JsonHolder(response);
                JSONObject obj = parser.getJson();
                try {
                    // The string "false" under error counts as success; both success and a
                    // server-side error show the msg text, and a response with neither shows
                    // nothing.
                    if (obj.has("error") && obj.getString("error").equals("false")) {
                        Toast.makeText(MProfile.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else if (obj.has("msg")) {
                        Toast.makeText(MProfile.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                updateButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "change_pass");
                params.put("id", uId);
                params.put("password", pass);
                return params;
            }
        };
        // Timeout is in milliseconds; retry rethrows the error, so no second attempt is made.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        Volley.newRequestQueue(this).add(request);
    }

    private void fetchWallet(final String userId) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://games.example/api/check_avail_amount.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Default used when avail_amount is missing, so the balance counts as 0 and is
                    // hidden.
                    String avail = "0.0";
                    JSONObject obj = new JSONObject(response);
                    if (obj.has("avail_amount")) {
                        // Trimmed before parsing; an unparseable value skips the text update here
                        // and leaves wallet unchanged below.
                        avail = obj.getString("avail_amount").trim();
                        try {
                            if (walletText != null) {
                                walletText.setText("₹" + formatAmount(Double.valueOf(avail)));
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    try {
                        wallet = Double.parseDouble(avail);
                    } catch (NumberFormatException ignored) {
                    }
                    // Applies the balance now if walletText exists; otherwise onCreateOptionsMenu
                    // applies it later.
                    updateWalletView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "wallet");
                params.put("user_id", userId);
                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 5000000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5000000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        Volley.newRequestQueue(getBaseContext()).add(request);
    }

    public static String formatAmount(Number value) {
        // Drops any fraction and groups by thousands, e.g. 1234567.8 gives "1,234,567", because
        // DecimalFormat uses only the last grouping interval of the pattern.
        final long longValue = value.longValue();
        DecimalFormat formatter = new DecimalFormat("#,##,###");
        return formatter.format(longValue);
    }

    private void hideKeyboard() {
        // Nothing to hide when no view has focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Same rule as the toolbar elsewhere: a zero balance is hidden, any other value is shown as a
     * grouped whole number.
     */
    private void updateWalletView() {
        if (walletText != null) {
            if (wallet == 0) {
                if (walletText.getVisibility() == View.GONE) {
                    return;
                } else {
                    walletText.setVisibility(View.GONE);
                }
            } else {
                walletText.setText(formatAmount(wallet));
                if (walletText.getVisibility() == View.VISIBLE) {
                    return;
                } else {
                    walletText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen and reopens Profile with the reverse slide animation.
        finish();
        Intent intent = new Intent(getBaseContext(), Profile.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_profile);

        SharedPreferences preferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        userId = preferences.getString("uId", "");
        fullName = preferences.getString("uFullName", "");
        userName = preferences.getString("uUserName", "");
        mobile = preferences.getString("uMobile", "");
        email = preferences.getString("uEmail", "");
        preferences.getString("uProfile", "");
        dateOfBirth = preferences.getString("uDob", "");
        facebook = preferences.getString("uFacebook", "");
        address = preferences.getString("uAddress", "");

        // Stored values can be the literal string "null"; those are shown as empty instead.
        if (fullName.equalsIgnoreCase("null")) {
            fullName = "";
        }
        if (userName.equalsIgnoreCase("null")) {
            userName = "";
        }
        if (mobile.equalsIgnoreCase("null")) {
            mobile = "";
        }
        if (email.equalsIgnoreCase("null")) {
            email = "";
        }
        if (dateOfBirth.equalsIgnoreCase("null")) {
            dateOfBirth = "";
        }
        if (facebook.equalsIgnoreCase("null")) {
            facebook = "";
        }
        if (address.equalsIgnoreCase("null")) {
            address = "";
        }

        nameText = findViewById(R.id.nameText);
        mobileText = findViewById(R.id.mobileText);
        emailText = findViewById(R.id.emailText);
        userNameText = findViewById(R.id.userNameText);

        nameText.setText(fullName);
        mobileText.setText(mobile);
        emailText.setText(email);
        userNameText.setText(userName);
        updateButton = findViewById(R.id.updateButton);
        progressBar = findViewById(R.id.progressBar);
        passwordInput = findViewById(R.id.oldPasswordInput);
        passwordInput.setEnabled(true);
        confirmPasswordInput = findViewById(R.id.newPasswordInput);
        confirmPasswordInput.setEnabled(true);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be filled and equal; only then is the first field's text sent
                // as the new password.
                String password = passwordInput.getText().toString();
                String confirmPassword = confirmPasswordInput.getText().toString();
                if (password.equals("")) {
                    // Every branch hides the keyboard first, then either shows a toast and focuses
                    // the field to correct, or sends the request.
                    hideKeyboard();
                    Toast.makeText(MProfile.this, getString(R.string.emptyOldPassword), Toast.LENGTH_SHORT).show();
                    passwordInput.setCursorVisible(true);
                    passwordInput.requestFocus();
                } else if (confirmPassword.equals("")) {
                    hideKeyboard();
                    Toast.makeText(MProfile.this, getString(R.string.emptyNewPassword), Toast.LENGTH_SHORT).show();
                    confirmPasswordInput.setCursorVisible(true);
                    confirmPasswordInput.requestFocus();
                } else if (password.equals(confirmPassword)) {
                    hideKeyboard();
                    changePassword(userId, password);
                } else {
                    hideKeyboard();
                    Toast.makeText(MProfile.this, getString(R.string.passwordMismatch), Toast.LENGTH_SHORT).show();
                    confirmPasswordInput.setCursorVisible(true);
                    confirmPasswordInput.requestFocus();
                }
            }
        });
        // Started once the views are set up; the menu may not exist yet, which updateWalletView
        // allows for.
        fetchWallet(userId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wallet_menu, menu);
        final MenuItem walletItem = menu.findItem(R.id.walletItem);
        walletItem.setVisible(true);
        View walletView = walletItem.getActionView();
        // walletText is created only here, so a balance from an earlier response is applied now.
        walletText = walletView.findViewById(R.id.walletText);
        updateWalletView();
        walletView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the action view are forwarded; only the home id is handled, so they fall
                // through to the default handler.
                onOptionsItemSelected(walletItem);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            Intent intent = new Intent(getBaseContext(), Profile.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        }
        return super.onOptionsItemSelected(item);
    }

}
