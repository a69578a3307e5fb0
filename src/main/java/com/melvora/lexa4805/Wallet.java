/*
 * Wallet screen that shows the signed-in user's initials avatar, fetches the available balance
 * from the server and shows it both in a text view and in a badge on the menu's wallet item. User
 * id and name come from the "teraSession" preferences, and the withdrawal time window comes from
 * the "orgDetails" preferences. The withdraw button only opens the withdraw screen while the
 * current time is strictly inside today's window. The other buttons open the add-money screen or
 * the history screen with a type extra. The balance response and menu creation can finish in
 * either order, so both call updateBadge, and whichever runs last shows the amount.
 */
package com.melvora.lexa4805;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melvora.lexa4804.Dashboard;
import com.naya.devamapp.R;

import app.chart.SessionHelper;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Wallet extends AppCompatActivity {
    String userId, fullName;
    ImageView profileImage;
    TextView balanceText;
    TextView walletBadgeText;
    String withdrawStartTime = "", withdrawEndTime = "";
    /**
     * Stays 0.0 until a balance response parses; a zero value keeps the menu badge hidden.
     */
    double availableAmount = 0.0;

    /**
     * POSTs type "wallet" and the user id with the session auth headers. On a response that has
     * "avail_amount", it shows the amount with a rupee sign, stores it, and refreshes the badge;
     * error responses are ignored.
     */
    private void loadBalance(final String userId) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://betting-app.example/api/check_avail_amount.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("avail_amount")) {
                        String avail_amount = jsonObject.getString("avail_amount").trim();
                        // A non-numeric amount makes Double.valueOf throw, which the outer catch
                        // handles before the text, the field or the badge is touched.
                        balanceText.setText("₹" + formatAmount(Double.valueOf(avail_amount)));
                        try {
                            availableAmount = Double.parseDouble(avail_amount);
                        } catch (NumberFormatException e) {
                        }
                        updateBadge();
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // Request headers
            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders();
            }

            // POST parameters
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "wallet");
                params.put("user_id", userId);
                return params;
            }
        };

        // retry rethrows the error it is given, so a failed request ends at once without another
        // attempt.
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
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        Volley.newRequestQueue(this.getBaseContext()).add(request);
    }

    /**
     * longValue drops the fraction toward zero. DecimalFormat only applies the last grouping size
     * of the pattern (three digits), so 1234567.9 becomes "1,234,567" with the default locale's
     * separators.
     */
    public static String formatAmount(Number amount) {
        long amountLong = amount.longValue();
        return new DecimalFormat("#,##,###").format(amountLong);
    }


    /**
     * Uses the device's default time zone. Its output is joined with the stored window times so
     * they can be compared with currentDateTime.
     */
    private String currentDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date();
        return simpleDateFormat.format(d);
    }

    private String currentDateTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date();
        return simpleDateFormat.format(d);
    }

    /**
     * Returns early until onCreateOptionsMenu has found the badge view.
     */
    private void updateBadge() {
        if (walletBadgeText == null) return;
        if (availableAmount == 0) {
            if (walletBadgeText.getVisibility() != View.GONE) {
                walletBadgeText.setVisibility(View.GONE);
            }
        } else {
            walletBadgeText.setText(formatAmount(availableAmount));
            if (walletBadgeText.getVisibility() != View.VISIBLE) {
                walletBadgeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Dots and commas are removed and the first character of each space-separated word is kept,
     * e.g. "J. R. Smith" -> "J R Smith" -> "JRS".
     */
    public static String initials(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        String replaceNames = name.replaceAll("[.,]", "");
        if (replaceNames != null && !replaceNames.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            String[] wordArray = replaceNames.split(" ");
            for (String w : wordArray) {
                // Repeated or leading spaces leave empty words
                if (!w.isEmpty()) {
                    sb.append(w.charAt(0));
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Converts "HH:mm:ss" to a 12-hour form, e.g. "18:30:00" -> "06:30 PM". It returns null when
     * the text does not parse.
     */
    public String toTwelveHourTime(String time) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");
        String time12 = null;
        try {
            Date parsed = inputFormat.parse(time);
            time12 = outputFormat.format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time12;
    }

    @Override
    public void onBackPressed() {
        // Opens the Dashboard instead of the default back behaviour; super is not called, so this
        // activity is not finished here.
        Intent i = new Intent(getBaseContext(), Dashboard.class);
        startActivity(i);
        overridePendingTransition(R.anim.anim_slide_out_left, R.anim.anim_slide_in_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The session helper gets the application context before any request in this screen asks
        // it for headers.
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        getSupportActionBar().setTitle("My Wallet");
        SharedPreferences preferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        userId = preferences.getString("uId", "");
        fullName = preferences.getString("uFullName", "");

        String getUserName = preferences.getString("uUserName", "");
        String getPhone = preferences.getString("uMobile", "");
        String getEmail = preferences.getString("uEmail", "");
        String getReferCode = preferences.getString("uRCode", "");
        String getProfile = preferences.getString("uProfile", "");
        //////// Profile Image
        profileImage = findViewById(R.id.profile_image);
        String userName = "";
        if (!fullName.isEmpty()) {
            // Initials are taken from the upper-cased name; an empty name gives a circle with no
            // text.
            userName = initials(fullName.toUpperCase());
        }
        TextDrawable.IShapeBuilder builder = TextDrawable.builder()
                .beginConfig()
                .width(60) // width in px
                .height(60) // height in px
                .fontSize(16).endConfig();
        TextDrawable drawable = builder.buildRound(userName, Color.parseColor("#b07f29"));
        profileImage.setImageDrawable(drawable);

        SharedPreferences myPrefs = this.getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
        // Both window times are expected as "HH:mm:ss", because they are joined with today's date
        // and parsed with a seconds pattern.
        withdrawStartTime = myPrefs.getString("wotime", "");
        withdrawEndTime = myPrefs.getString("wctime", "");

        balanceText = findViewById(R.id.balance_text);

        androidx.cardview.widget.CardView withdrawRequestBtn = findViewById(R.id.withdraw_btn);
        androidx.cardview.widget.CardView addMoneyBtn = findViewById(R.id.add_money_btn);
        androidx.cardview.widget.CardView myBidBtn = findViewById(R.id.my_bid_btn);
        androidx.cardview.widget.CardView winningBtn = findViewById(R.id.win_btn);
        androidx.cardview.widget.CardView transactionBtn = findViewById(R.id.transaction_btn);
        androidx.cardview.widget.CardView requestBtn = findViewById(R.id.request_btn);

        withdrawRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date openTime;
                Date closeTime;
                Date currentTime;
                try {
                    // A missing (empty) window time fails to parse, so the ParseException is
                    // caught and the click does nothing.
                    openTime = sdf.parse(currentDate() + " " + withdrawStartTime);
                    closeTime = sdf.parse(currentDate() + " " + withdrawEndTime);
                    currentTime = sdf.parse(currentDateTime());
                    // Withdrawal is only allowed between today's opening and closing times
                    if (openTime.before(currentTime) && closeTime.after(currentTime)) {
                        Intent intent = new Intent(Wallet.this, WMoney.class);
                        // Each screen opened from here gets this class's name as "from"; the
                        // history screen also gets a "type" of bid, win, transaction or request.
                        intent.putExtra("from", "com.melvora.lexa4805.Wallet");
                        startActivity(intent);

                        overridePendingTransition(R.anim.anim_no_change, R.anim.anim_no_change);
                    } else {
                        Toast.makeText(Wallet.this, "You can withdraw between " + toTwelveHourTime(withdrawStartTime) + " to " + toTwelveHourTime(withdrawEndTime), Toast.LENGTH_SHORT).show();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        addMoneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Wallet.this, AMoney.class);
                intent.putExtra("from", "com.melvora.lexa4805.Wallet");
                startActivity(intent);

                overridePendingTransition(R.anim.anim_no_change, R.anim.anim_no_change);
            }
        });

        myBidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Wallet.this, WHistory.class);
                intent.putExtra("type", "bid");
                intent.putExtra("from", "com.melvora.lexa4805.Wallet");
                startActivity(intent);

                overridePendingTransition(R.anim.anim_no_change, R.anim.anim_no_change);
            }
        });

        winningBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Wallet.this, WHistory.class);
                intent.putExtra("type", "win");
                intent.putExtra("from", "com.melvora.lexa4805.Wallet");
                startActivity(intent);

                overridePendingTransition(R.anim.anim_no_change, R.anim.anim_no_change);
            }
        });

        transactionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Wallet.this, WHistory.class);
                intent.putExtra("type", "transaction");
                intent.putExtra("from", "com.melvora.lexa4805.Wallet");
                startActivity(intent);

                overridePendingTransition(R.anim.anim_no_change, R.anim.anim_no_change);

            }
        });
        requestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Wallet.this, WHistory.class);
                intent.putExtra("type", "request");
                intent.putExtra("from", "com.melvora.lexa4805.Wallet");
                startActivity(intent);

                overridePendingTransition(R.anim.anim_no_change, R.anim.anim_no_change);
            }
        });



        // Called last, after balanceText has been looked up, because the response handler writes
        // to it.
        loadBalance(userId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);

        MenuItem walletItem = menu.findItem(R.id.menu_wallet);
        walletItem.setVisible(true);
        View actionView = walletItem.getActionView();
        // The badge view exists only after the menu is inflated, so the badge is refreshed here in
        // case the balance has already arrived.
        walletBadgeText = actionView.findViewById(R.id.wallet_badge_text);
        updateBadge();

        // Clicks on a custom action view do not reach onOptionsItemSelected by themselves, so they
        // are forwarded here.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(walletItem);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home (up) button opens the Dashboard like back does; every other item, including the
        // wallet item, goes straight to the default handling.
        if (id == android.R.id.home) {
            Intent i = new Intent(getBaseContext(), Dashboard.class);
            startActivity(i);
            overridePendingTransition(R.anim.anim_slide_out_left, R.anim.anim_slide_in_left);
        }
        return super.onOptionsItemSelected(item);
    }
}
