/*
 * Shows the signed-in user's profile screen and lets the user change the password, switch
 * notifications on or off, and open history, profile-edit and payment-detail screens. onCreate
 * reads the saved user fields from the "teraSession" preferences, blanks any stored as the text
 * "null", fills the views, hides report cards according to "orgDetails" flags, draws an initials
 * avatar, and finally starts loadWalletBalance. The three Volley POST helpers all send
 * SessionHelper's auth headers. The wallet response sets walletBalance, and updateWalletView
 * copies it into the menu badge once onCreateOptionsMenu has bound walletBadgeText, so the two may
 * finish in either order.
 */
package com.melvora.lexa4804;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.melvora.lexa4805.GameHistory1;
import com.melvora.lexa4805.GameHistory2;
import com.melvora.lexa4805.GameHistory3;
import com.melvora.lexa4805.GameHistory4;
import com.melvora.lexa4805.Kyc;
import com.suke.widget.SwitchButton;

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

import app.chart.SessionHelper;
import app.chart.JsonHolder;
import com.naya.devamapp.R;

public class Profile extends AppCompatActivity {

    TextView nameText, mobileText, emailText, changePasswordButton, usernameText, walletAmountText, walletBadgeText;
    EditText newPasswordInput, confirmPasswordInput;
    ProgressBar progressBar;
    /**
     * Values loaded from the session in onCreate; userId is the id passed to every request made by
     * this screen.
     */
    String mobile, email, userId, fullName, dob, facebook, address, notify, userName;
    SwitchButton notifySwitch;
    /**
     * Last parsed wallet balance; it stays 0 until a wallet response parses, and 0 keeps the menu
     * badge hidden.
     */
    double walletBalance = 0;
    ImageView avatarImage;

    /**
     * Finishes this screen and starts a new Dashboard with the slide-back animation, so Back
     * always lands on Dashboard whatever was below this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(getBaseContext(), Dashboard.class));
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first, so it is in place before any of the requests started later in this method.
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Every missing key reads as "", except uNotify, which defaults to "0" so an absent flag
        // counts as notifications off.
        final SharedPreferences user = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        userId = user.getString("uId", "");

        fullName = user.getString("uFullName", "");
        userName = user.getString("uUserName", "");
        mobile = user.getString("uMobile", "");
        email = user.getString("uEmail", "");
        user.getString("uProfile", "");
        dob = user.getString("uDob", "");
        facebook = user.getString("uFacebook", "");
        address = user.getString("uAddress", "");
        notify = user.getString("uNotify", "0");
        notifySwitch = findViewById(R.id.notify_switch);
        notifySwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Checking sends "1" only; unchecking also unsubscribes from the "realmatka"
                // Firebase topic before sending "0". Nothing here subscribes to the topic when the
                // switch is turned on.
                if (isChecked) {
                    updateNotifyPreference(userId, "1");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("realmatka");
                    updateNotifyPreference(userId, "0");
                }
            }
        });

        // A stored "1", in any case, checks the switch; any other value, including the "0"
        // default, unsubscribes from the topic and leaves it unchecked.
        if (notify.equalsIgnoreCase("1")) {
            notifySwitch.setChecked(true);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("realmatka");
            notifySwitch.setChecked(false);
        }

        // Values stored as the literal text "null", in any case, are shown as blank rather than as
        // that word.
        if (fullName.equalsIgnoreCase("null"))
            fullName = "";

        if (userName.equalsIgnoreCase("null"))
            userName = "";

        if (mobile.equalsIgnoreCase("null"))
            mobile = "";

        if (email.equalsIgnoreCase("null"))
            email = "";

        if (dob.equalsIgnoreCase("null"))
            dob = "";

        if (facebook.equalsIgnoreCase("null"))
            facebook = "";

        if (address.equalsIgnoreCase("null"))
            address = "";

        walletAmountText = findViewById(R.id.wallet_amount_text);

        avatarImage = findViewById(R.id.avatar_image);

        nameText = findViewById(R.id.name_text);
        mobileText = findViewById(R.id.mobile_text);
        emailText = findViewById(R.id.email_text);
        usernameText = findViewById(R.id.username_text);

        nameText.setText(fullName);
        mobileText.setText(mobile);
        emailText.setText(email);
        usernameText.setText(userName);

        changePasswordButton = findViewById(R.id.change_password_button);
        progressBar = findViewById(R.id.progress_bar);

        newPasswordInput = findViewById(R.id.new_password_input);
        // Both inputs stay disabled only while the listeners below are being set up; they are
        // enabled again near the end of onCreate.
        newPasswordInput.setEnabled(false);
        confirmPasswordInput = findViewById(R.id.confirm_password_input);
        confirmPasswordInput.setEnabled(false);

        // This trim happens after the name has already been shown, so it affects only the initials
        // built further down.
        if (!fullName.isEmpty()) {
            fullName = fullName.trim();
        }

        // Checks run in order: empty new password, then empty confirmation, then a match. Every
        // branch hides the keyboard first, and each failing branch shows a message and moves focus
        // to the field at fault.
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = newPasswordInput.getText().toString();
                String confirmPassword = confirmPasswordInput.getText().toString();

                if (newPassword.equals("")) {
                    hideKeyboard();
                    Toast.makeText(Profile.this, getString(R.string.new_password_required), Toast.LENGTH_SHORT).show();
                    newPasswordInput.setCursorVisible(true);
                    newPasswordInput.requestFocus();
                } else if (confirmPassword.equals("")) {
                    hideKeyboard();
                    Toast.makeText(Profile.this, getString(R.string.confirm_password_required), Toast.LENGTH_SHORT).show();
                    confirmPasswordInput.setCursorVisible(true);
                    confirmPasswordInput.requestFocus();
                } else if (newPassword.equals(confirmPassword)) {
                    hideKeyboard();
                    changePassword(userId, newPassword);
                } else {
                    hideKeyboard();
                    Toast.makeText(Profile.this, getString(R.string.password_mismatch), Toast.LENGTH_SHORT).show();
                    confirmPasswordInput.setCursorVisible(true);
                    confirmPasswordInput.requestFocus();
                }
            }
        });

        // The fields on this screen are filled only in onCreate, so edits made in MProfile appear
        // here only when this activity is created again.
        CardView profileEditPageButton = findViewById(R.id.edit_profile_card);
        profileEditPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Profile.this, MProfile.class);
                startActivity(intent);
                overridePendingTransition(R.anim.open_transition, R.anim.open_transition);
            }
        });

        CardView standardGameReportCard = findViewById(R.id.standard_history_card);

        CardView starlineGameReportCard = findViewById(R.id.starline_history_card);

        CardView galiGameReportCard = findViewById(R.id.gali_history_card);

        CardView rouletteGameReportCard = findViewById(R.id.roulette_history_card);


        //visibility management
        SharedPreferences orgPreferences = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
        String matkaVisible = orgPreferences.getString("mtkgame", "0");
        String starlineVisible = orgPreferences.getString("strgame", "0");
        String gdVisible = orgPreferences.getString("gdgame", "0");
        String rouletteVisible = orgPreferences.getString("rougame", "0");

        if (matkaVisible.equalsIgnoreCase("1")) {
            standardGameReportCard.setVisibility(View.VISIBLE);
        } else {
            standardGameReportCard.setVisibility(View.GONE);
        }
        if (starlineVisible.equalsIgnoreCase("1")) {
            starlineGameReportCard.setVisibility(View.VISIBLE);
        } else {
            starlineGameReportCard.setVisibility(View.GONE);
        }
        if (gdVisible.equalsIgnoreCase("1")) {
            galiGameReportCard.setVisibility(View.VISIBLE);
        } else {
            galiGameReportCard.setVisibility(View.GONE);
        }
        if (rouletteVisible.equalsIgnoreCase("1")) {
            rouletteGameReportCard.setVisibility(View.VISIBLE);
        } else {
            rouletteGameReportCard.setVisibility(View.GONE);
        }

        // Every history card passes an empty gameId, a title and this class's full name as "from".
        standardGameReportCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Profile.this, GameHistory1.class);
                intent.putExtra("gameId", "");
                intent.putExtra("gameTitle", "Standard Bid History");
                intent.putExtra("from", "com.melvora.lexa4804.Profile");
                startActivity(intent);
                overridePendingTransition(R.anim.open_transition, R.anim.open_transition);

            }
        });

        starlineGameReportCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Profile.this, GameHistory2.class);
                intent.putExtra("gameId", "");
                intent.putExtra("gameTitle", "Starline Bid History");
                // Only the starline card also passes a market key and market title.
                intent.putExtra("gameMarketKey", "1");
                intent.putExtra("gameMarketTitle", "Starline Games");
                intent.putExtra("from", "com.melvora.lexa4804.Profile");
                startActivity(intent);
                overridePendingTransition(R.anim.open_transition, R.anim.open_transition);

            }
        });

        // GaliDesawar opens GameHistory4 and roulette opens GameHistory3, so the class numbers do
        // not follow the order of the cards.
        galiGameReportCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Profile.this, GameHistory4.class);
                intent.putExtra("gameId", "");
                intent.putExtra("gameTitle", "GaliDesawar Bid History");
                intent.putExtra("from", "com.melvora.lexa4804.Profile");
                startActivity(intent);
                overridePendingTransition(R.anim.open_transition, R.anim.open_transition);

            }
        });

        rouletteGameReportCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Profile.this, GameHistory3.class);
                intent.putExtra("gameId", "");
                intent.putExtra("gameTitle", "Roulette Bid History");
                intent.putExtra("from", "com.melvora.lexa4804.Profile");
                startActivity(intent);
                overridePendingTransition(R.anim.open_transition, R.anim.open_transition);

            }
        });

        // Re-enabled within the same onCreate, after all click listeners are attached.
        confirmPasswordInput.setEnabled(true);
        newPasswordInput.setEnabled(true);

        CardView transactionCard = findViewById(R.id.transaction_card);
        LinearLayout transactionCardLayout = findViewById(R.id.transaction_card_layout);
        ImageButton transactionCardToggle = findViewById(R.id.transaction_card_toggle);

        // Toggles the expandable section. GONE becomes VISIBLE with the arrow turned 90 degrees;
        // any other state, including INVISIBLE, becomes GONE with the arrow reset to 0.
        transactionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transactionCardLayout.getVisibility() == View.GONE) {
                    transactionCardLayout.setVisibility(View.VISIBLE);
                    transactionCardToggle.setRotation(90);
                } else {
                    transactionCardLayout.setVisibility(View.GONE);
                    transactionCardToggle.setRotation(0);
                }

            }
        });

        // All four payment cards open Kyc with the same "from" value. Only the "type" string
        // differs, and Kyc uses it to pick which details to edit.
        CardView bank = findViewById(R.id.bank_card);
        bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Profile.this, Kyc.class);
                intent.putExtra("from", "com.melvora.lexa4804.Profile");
                intent.putExtra("type", "bank");
                startActivity(intent);
                overridePendingTransition(R.anim.open_transition, R.anim.open_transition);
            }
        });

        CardView paytm = findViewById(R.id.paytm_card);
        paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Profile.this, Kyc.class);
                intent.putExtra("from", "com.melvora.lexa4804.Profile");
                intent.putExtra("type", "paytm");
                startActivity(intent);
                overridePendingTransition(R.anim.open_transition, R.anim.open_transition);
            }
        });

        CardView gPay = findViewById(R.id.gpay_card);
        gPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Profile.this, Kyc.class);
                intent.putExtra("from", "com.melvora.lexa4804.Profile");
                intent.putExtra("type", "gpay");
                startActivity(intent);
                overridePendingTransition(R.anim.open_transition, R.anim.open_transition);
            }
        });

        CardView phonePe = findViewById(R.id.phonepe_card);
        phonePe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Profile.this, Kyc.class);
                intent.putExtra("from", "com.melvora.lexa4804.Profile");
                intent.putExtra("type", "pnpe");
                startActivity(intent);
                overridePendingTransition(R.anim.open_transition, R.anim.open_transition);
            }
        });


        // Worked example: "Ram K. Sharma" is upper-cased to "RAM K. SHARMA", getInitials strips
        // the dot and splits on spaces, and the result is "RKS". An empty name leaves initials as
        // "".
        String initials = "";
        if(!fullName.isEmpty()){

            initials = fullName.toUpperCase();
            initials = getInitials(initials);
        }

        // Builds a 60 by 60 round drawable that shows the initials on a fixed background colour.
        com.amulyakhare.textdrawable.TextDrawable drawable = com.amulyakhare.textdrawable.TextDrawable.builder()
                .beginConfig()
                .width(60)
                .height(60)
                .fontSize(16)
                .endConfig()
                .buildRound(initials,Color.parseColor("#b07f29"));
        avatarImage.setImageDrawable(drawable);


        // Started last. Its response arrives asynchronously, possibly before the options menu
        // exists, and that case is covered by the null check in updateWalletView.
        loadWalletBalance(userId);
    }

    /**
     * Binds the badge view, then applies whatever balance has already loaded. A custom action view
     * takes the click itself, so the listener forwards it to onOptionsItemSelected. Only home is
     * handled there, so this item falls through to super.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wallet_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.wallet_menu_item);
        menuItem.setVisible(true);

        View actionView = menuItem.getActionView();
        walletBadgeText = actionView.findViewById(R.id.wallet_badge_text);

        updateWalletView();

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button behaves exactly like Back: it finishes this screen and starts
        // Dashboard.
        if (id == android.R.id.home) {
            finish();
            startActivity(new Intent(getBaseContext(), Dashboard.class));
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps the button for the progress bar while the request runs. Both the success and error
     * callbacks swap them back, so the button returns whatever the outcome.
     */
    private void changePassword(String userId, String password) {
        changePasswordButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                "https://service.example/api/customer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        changePasswordButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // The body is parsed through JsonHolder, unlike the wallet request, which
                        // builds a JSONObject directly.
                        JsonHolder responseParser = new JsonHolder(response);
                        JSONObject parsedResponseObj = responseParser.getJson();

                        try {
                            // getString coerces values, so a JSON boolean false and the string
                            // "false" both count as success. Either way the server's "msg" is
                            // shown when present, so the branches differ only in that the success
                            // branch expects "msg" to exist.
                            if (parsedResponseObj.has("error") && parsedResponseObj.getString("error").equals("false")) {
                                Toast.makeText(Profile.this, parsedResponseObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                if (parsedResponseObj.has("msg"))
                                    Toast.makeText(Profile.this, parsedResponseObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        changePasswordButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // Network and HTTP failures show the raw VolleyError text.
                        Toast.makeText(Profile.this, error.toString(), Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> passingParams = new HashMap<>();
                // Volley sends these values form-encoded in the POST body; "type" selects the
                // password change on the shared customer endpoint.
                passingParams.put("type", "change_pass");
                passingParams.put("id", userId);
                passingParams.put("password", password);
                return passingParams;
            }
        };
        // The timeout is in milliseconds, here 50 seconds. retry rethrows, so a failed or
        // timed-out request is never resent and goes straight to the error listener; the retry
        // count is only a reported number.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        // A new request queue is created for each call.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Hides the soft keyboard using the focused view's window token; it does nothing when no view
     * has focus.
     */
    private void hideKeyboard() {
        //Hide keyboard
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fetches the available balance, updates the header label and walletBalance, then refreshes
     * the badge.
     */
    private void loadWalletBalance(final String userId) {
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                "https://service.example/api/check_avail_amount.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            // If "avail_amount" is missing, the label is left alone but
                            // walletBalance becomes 0.0, which hides the badge.
                            String availAmount = "0.0";
                            if (responseObj.has("avail_amount")) {
                                availAmount = responseObj.getString("avail_amount").trim();
                                // A non-numeric amount throws here and is caught by the outer
                                // catch, so the label, walletBalance and the badge all stay
                                // unchanged.
                                walletAmountText.setText("\u20B9" + formatAmount(Double.valueOf(availAmount)));
                            }
                            try {
                                walletBalance = Double.parseDouble(availAmount);
                            } catch (NumberFormatException e) {
                            }
                            updateWalletView();
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Errors are ignored: the label keeps its layout text, and the badge keeps its
                    // current state.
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
                Map<String, String> passingParams = new HashMap<>();
                passingParams.put("type", "wallet");
                passingParams.put("user_id", userId);
                return passingParams;
            }
        };
        // The timeout is 5,000,000 ms. As with the other requests, retry rethrows, so there are no
        // resends.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        // Queued with the base context rather than the activity, again on a fresh queue.
        Volley.newRequestQueue(getBaseContext()).add(stringRequest);
    }

    /**
     * longValue drops the fraction by truncating toward zero, so 249.75 shows as 249 and -3.9 as
     * -3; the digits are then grouped using the pattern.
     */
    public static String formatAmount(Number amount) {
        long val = amount.longValue();
        return new DecimalFormat("#,##,###").format(val);
    }

    /**
     * Does nothing until onCreateOptionsMenu has bound the badge. A zero balance hides it; any
     * other value, negative included, sets its text and shows it. The early returns skip redundant
     * visibility changes.
     */
    private void updateWalletView() {
        if (walletBadgeText != null) {
            if (walletBalance == 0) {
                if (walletBadgeText.getVisibility() == View.GONE)
                    return;
                walletBadgeText.setVisibility(View.GONE);
            } else {
                walletBadgeText.setText(formatAmount(walletBalance));
                if (walletBadgeText.getVisibility() == View.VISIBLE)
                    return;
                walletBadgeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes dots and commas, splits on single spaces, and takes the first character of each
     * non-empty part. Repeated spaces produce empty parts, which are skipped. It does not change
     * case, so callers upper-case first. For example, "ANA MARIA, LEE" gives "AML", and null gives
     * "".
     */
    public static String getInitials(String name) {
        String initials = "";
        if (name != null && !name.isEmpty()) {
            name = name.replaceAll("[.,]","");//Remove all . and ,
            // Stripping can leave an empty string, for example when the name is only dots, and
            // then no initials are built.
            if (name != null && !name.isEmpty()) {
                StringBuilder initialsBuilder = new StringBuilder();
                for (String namePart : name.split(" ")) {
                    if (!namePart.isEmpty())
                        initialsBuilder.append(namePart.charAt(0));//character at 0 position
                }
                initials = initialsBuilder.toString();
            }
        }
        return initials;
    }

    /**
     * Posts the user id and "1" or "0" as notify_me. The response and any error are both ignored,
     * and nothing here writes uNotify back to the session, so the next onCreate still reads the
     * old stored value.
     */
    public void updateNotifyPreference(String userId, String allow) {
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                "https://service.example/api/notify_me.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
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
                Map<String, String> passingParams = new HashMap<>();
                passingParams.put("id", userId);
                passingParams.put("notify_me", allow);
                return passingParams;
            }
        };
        // Uses the same 50-second timeout and no-resend policy as changePassword.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        Volley.newRequestQueue(this).add(stringRequest);
    }
}
