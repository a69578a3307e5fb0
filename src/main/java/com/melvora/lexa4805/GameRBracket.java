/*
 * A screen for placing a batch of bids on one game. The user picks half or full mode, types one
 * point amount, and submits the resulting list. onCreate reads the stored user id and the game
 * extras, wires the views and loads the wallet balance. Picking a mode fills bidOptions through
 * loadBidOptions, and Add copies those options into bids through populateBids. Submit runs
 * validateSubmit, then showConfirmDialog, then checkBidTime, then submitBids, and this order
 * matters because validateSubmit fills bidArray and totalPoints, which the later steps read.
 * Bidding is allowed only while the local clock is before today's gameOpen, and the server clock
 * is checked again before the final request.
 */
package com.melvora.lexa4805;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.melvora.lexa4803.GameType1;
import com.melvora.lexa4804.Dashboard;

import app.bid.Bid;
import app.bid.BidAdapter;
import app.bid.BidRemoveListener;
import app.bid.BidTypeAdapter;
import app.bid.Suggestion;

import app.chart.JsonHolder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.naya.devamapp.R;

import app.chart.SessionHelper;
import util.AutoTimeChecker;
import app.chart.NetworkUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BidRemoveListener so that each BidAdapter built with this activity as listener can
 * call removeBid when a row is deleted.
 */
public class GameRBracket extends AppCompatActivity implements BidRemoveListener {
    Button addButton;
    TextView balanceText;
    SwipeRefreshLayout swipeRefresh;
    Button submitButton;
    /**
     * Set from NetworkUtil.isOnline at startup and on each swipe-to-refresh, and decides whether
     * the no-internet text is shown.
     */
    boolean isOnline;
    TextView noInternetText;
    TextView dateText;
    RecyclerView bidRecycler;
    RecyclerView typeRecycler;
    ImageView typeIconView;
    EditText pointsInput;
    RadioButton halfRadio;
    RadioButton fullRadio;
    String userId;
    TextView walletView;
    ProgressBar progressBar;
    private ArrayList<Suggestion> suggestions;
    /**
     * The ten candidate numbers for the current half or full mode, rebuilt by loadBidOptions;
     * validateAndAddBid refuses to add bids while it is empty.
     */
    List<Bid> bidOptions = new ArrayList<>();
    TextView dateLabel;
    /**
     * The raw avail_amount string from the server; validateSubmit parses this string, while the
     * confirm dialog and the menu badge use walletBalance.
     */
    String walletAmount = "";
    /**
     * The parsed wallet balance; it stays at its previous value when avail_amount cannot be
     * parsed, and 0 hides the menu badge.
     */
    double walletBalance = 0;

    String gameId = "";
    String gameTitle = "";
    String gameOpen = "";
    String gameClose = "";
    String typeId = "";
    String typeTitle = "";
    String typeIconRes = "";

    /**
     * Starts as half mode, but no options are loaded until a radio is clicked or, for typeId "5",
     * the refresh path calls loadBidOptions.
     */
    String bidType = "half";

    BidTypeAdapter typeAdapter;
    JSONObject response;
    JsonHolder responseParser;

    LinearLayout bidContainer;
    BidAdapter bidAdapter;
    /**
     * Passed into every Bid created by populateBids and into checkBidTime; nothing in this class
     * assigns it after initialisation.
     */
    String bidSession = "";
    /**
     * The bids currently listed in bidRecycler; it is replaced by a new list on mode changes and
     * on each Add, then serialised and summed on submit.
     */
    List<Bid> bids = new ArrayList<>();
    /**
     * bidArray and totalPoints are filled by validateSubmit and read later by showConfirmDialog
     * and by the submitBids parameters.
     */
    String bidArray = "";
    String totalPoints = "";
    LinearLayout typeContainer;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Gives SessionHelper the application context before any request asks it for auth headers.
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_r_bracket);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        addButton = findViewById(R.id.add_bid);
        balanceText = findViewById(R.id.total_balance);

        // Reads the logged-in user's id from the teraSession preferences; an empty string is used
        // when no user is stored.
        SharedPreferences uInfo = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = uInfo.getString("uId", "");
        String uDisplayName = uInfo.getString("uFullName", "");
        String uLoginName = uInfo.getString("uUserName", "");
        String uMobileNumber = uInfo.getString("uMobile", "");
        String uMailId = uInfo.getString("uEmail", "");
        String uReferral = uInfo.getString("uRCode", "");
        String uProfilePhoto = uInfo.getString("uProfile", "");

        // Without extras, every game field keeps its "" default, so the time checks fail to parse
        // and bidding shows as closed.
        if (getIntent().getExtras() != null) {
            gameId = getIntent().getStringExtra("gameId");
            gameTitle = getIntent().getStringExtra("gameTitle");
            gameOpen = getIntent().getStringExtra("gameOpen");
            gameClose = getIntent().getStringExtra("gameClose");
            typeId = getIntent().getStringExtra("typeId");
            typeTitle = getIntent().getStringExtra("typeTitle");
            typeIconRes = getIntent().getStringExtra("typeIcon");
        }

        TextView countdown = findViewById(R.id.countDown);
        String open = formatOpenTime(gameOpen);
        String close = formatCloseTime(gameClose);

        TextView gameInfo = findViewById(R.id.game_info);
        String gameInfoText = gameTitle + ", " + typeTitle;
        gameInfo.setText(gameInfoText);
        gameInfo.setSelected(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This rename happens after gameInfo has been set, so the header keeps the original type
        // title while the confirm dialog and the sub_game request parameter use "Jodi Digits".
        if (typeId.equalsIgnoreCase("5")) {
            typeTitle = "Jodi Digits";
        }

        Date currentTime = Calendar.getInstance().getTime();
        String date = new SimpleDateFormat("MMM, dd  yyyy", Locale.getDefault()).format(currentTime);
        dateLabel = findViewById(R.id.date_label);
        dateText = findViewById(R.id.date_text);
        dateText.setText(date);

        typeIconView = findViewById(R.id.type_icon);
        typeContainer = findViewById(R.id.type_container);
        halfRadio = findViewById(R.id.hr);
        fullRadio = findViewById(R.id.fr);

        LinearLayout typeOptions = findViewById(R.id.type_options);

        bidContainer = findViewById(R.id.bid_container);
        bidRecycler = findViewById(R.id.bid_recycler);
        bidRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        bids = new ArrayList<>();
        bidAdapter = new BidAdapter(this, bids, this);
        bidRecycler.setAdapter(typeAdapter);

        // typeIconRes must be a numeric drawable resource id, because Integer.parseInt throws on
        // any other non-empty text.
        if (!typeIconRes.isEmpty()) {
            typeIconView.setImageResource(Integer.parseInt(typeIconRes));
            typeIconView.setVisibility(View.VISIBLE);
        } else {
            typeIconView.setVisibility(View.GONE);
        }

        // Switching mode throws away bids already entered, hides the list, rechecks the time
        // window and loads the ten options for the new mode.
        halfRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                halfRadio.setChecked(true);
                fullRadio.setChecked(false);
                bidType = "half";

                // A fresh list and adapter are used, so removeBid indexes always refer to the list
                // that is currently displayed.
                bids = new ArrayList<>();
                bidAdapter = new BidAdapter(GameRBracket.this, bids, GameRBracket.this);
                bidRecycler.setAdapter(bidAdapter);
                bidRecycler.setVisibility(View.GONE);
                bidContainer.setVisibility(View.GONE);
                updateBidButtons();

                loadBidOptions(bidType);
            }
        });

        // This is the mirror of the half handler; the two radios are unchecked by hand so that
        // only one mode stays selected.
        fullRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                halfRadio.setChecked(false);
                fullRadio.setChecked(true);
                bidType = "full";
                bids = new ArrayList<>();
                bidAdapter = new BidAdapter(GameRBracket.this, bids, GameRBracket.this);
                bidRecycler.setAdapter(bidAdapter);
                bidRecycler.setVisibility(View.GONE);
                bidContainer.setVisibility(View.GONE);
                updateBidButtons();

                loadBidOptions(bidType);
            }
        });

        pointsInput = findViewById(R.id.points_input);
        submitButton = findViewById(R.id.sel_bid);

        progressBar = findViewById(R.id.prgBox);
        swipeRefresh = findViewById(R.id.swipe_ref);
        noInternetText = findViewById(R.id.net_status);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        typeRecycler = findViewById(R.id.type_recycler);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.CENTER);
        typeRecycler.setLayoutManager(layoutManager);

        bidOptions = new ArrayList<>();
        // Returning false lets the EditText still handle the touch itself for focus and cursor,
        // while the keyboard is also requested.
        pointsInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(pointsInput);
                return false;
            }
        });

        // When online, a refresh rechecks the button state and reloads the wallet; for typeId "5"
        // it also rebuilds the options for the current bidType, but it does not restart the
        // countdown.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isOnline = NetworkUtil.isOnline(getBaseContext());
                if (!isOnline) {
                    noInternetText.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                } else {
                    noInternetText.setVisibility(View.GONE);
                    updateBidButtons();
                    fetchWalletBalance(userId);
                    typeRecycler.setVisibility(View.VISIBLE);
                    typeContainer.setVisibility(View.VISIBLE);

                    if (typeId.equalsIgnoreCase("5")) {
                        suggestions = new ArrayList<>();
                        loadBidOptions(bidType);
                    }
                }
            }
        });

        // The same online check runs once at startup; offline, nothing is loaded until the user
        // pulls to refresh.
        isOnline = NetworkUtil.isOnline(getBaseContext());
        if (!isOnline) {
            noInternetText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        } else {
            noInternetText.setVisibility(View.GONE);
            // Posting to swipeRefresh delays this work until the view is attached, so
            // setRefreshing(true) shows the spinner; fetchWalletBalance stops it again.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    updateBidButtons();
                    fetchWalletBalance(userId);
                    swipeRefresh.setRefreshing(true);
                    typeRecycler.setVisibility(View.VISIBLE);
                    typeContainer.setVisibility(View.VISIBLE);

                    if (typeId.equalsIgnoreCase("5")) {
                        suggestions = new ArrayList<>();
                        loadBidOptions(bidType);
                    }

                    // The countdown runs from now to today's date joined with gameOpen, e.g.
                    // "14:30:00" gives a target of today at 14:30:00.
                    startCountdown(countdown, nowDateTime(), todayDate() + " " + gameOpen);
                }
            });
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time window is checked again at click time, because the button state is only
                // refreshed at startup, on refresh, on a mode change and when the countdown ends.
                boolean canBid = isTimeAfter(nowDateTime(), todayDate() + " " + gameOpen);
                if (!canBid) {
                    Toast.makeText(GameRBracket.this, "Bidding window is closed", android.widget.Toast.LENGTH_SHORT).show();
                } else {
                    validateAndAddBid();
                }
            }
        });

        // Submit uses the same time gate as Add before any validation runs.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canBid = isTimeAfter(nowDateTime(), todayDate() + " " + gameOpen);
                if (!canBid) {
                    Toast.makeText(GameRBracket.this, "Bidding window is closed", android.widget.Toast.LENGTH_SHORT).show();
                } else {
                    validateSubmit();
                }
            }
        });
    }

    /**
     * walletView exists only after the menu is inflated, which is why updateWalletView guards
     * against null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_menu, menu);
        MenuItem item = menu.findItem(R.id.wallet);
        item.setVisible(true);
        View actionView = item.getActionView();
        walletView = actionView.findViewById(R.id.wallet_text);
        updateWalletView();
        // A click on the wallet action view is routed through onOptionsItemSelected, which acts
        // only on the home id.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });
        return true;
    }

    /**
     * The Up arrow opens GameType1 with the four game extras, and typeId is not passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, GameType1.class);
            intent.putExtra("gameId", gameId);
            intent.putExtra("gameTitle", gameTitle);
            intent.putExtra("gameOpen", gameOpen);
            intent.putExtra("gameClose", gameClose);
            startActivity(intent);
            overridePendingTransition(R.anim.swipe_anim_next, R.anim.swipe_anim_previous);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super is not called, so Back never runs its default handling and opens GameType1 with the
     * game extras instead.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, GameType1.class);
        intent.putExtra("gameId", gameId);
        intent.putExtra("gameTitle", gameTitle);
        intent.putExtra("gameOpen", gameOpen);
        intent.putExtra("gameClose", gameClose);
        startActivity(intent);
        overridePendingTransition(R.anim.swipe_anim_next, R.anim.swipe_anim_previous);
    }

    /**
     * The badge is hidden while walletBalance is exactly 0 and shows the formatted amount
     * otherwise; the visibility checks avoid setting a state that is already in place.
     */
    private void updateWalletView() {
        if (walletView == null) return;
        if (walletBalance == 0) {
            if (walletView.getVisibility() != View.GONE) {
                walletView.setVisibility(View.GONE);
            }
        } else {
            String amount = formatAmount(walletBalance);
            walletView.setText(amount);
            if (walletView.getVisibility() != View.VISIBLE) {
                walletView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Settings.Global.AUTO_TIME is 0 when automatic network time is turned off; in that case an
     * AutoTimeChecker is created for this activity, and a missing setting is ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME) == 0) {
                new AutoTimeChecker(GameRBracket.this);
            }
        } catch (Settings.SettingNotFoundException e) {
        }
    }

    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Converts a 24-hour "HH:mm:ss" string to 12-hour "hh:mm" without a marker, e.g. "14:30:00"
     * becomes "02:30"; it returns null when parsing fails.
     */
    public String formatOpenTime(String openTime) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm");
        String targetStr = null;
        try {
            Date targetDt = inputFormat.parse(openTime);
            targetStr = outputFormat.format(targetDt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return targetStr;
    }

    /**
     * Works like formatOpenTime but adds the AM/PM marker, e.g. "14:30:00" becomes "02:30 PM", or
     * null when parsing fails.
     */
    public String formatCloseTime(String closeTime) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");
        String targetStr = null;
        try {
            Date targetDt = inputFormat.parse(closeTime);
            targetStr = outputFormat.format(targetDt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return targetStr;
    }

    /**
     * Posts type=wallet and the user id, then stores avail_amount as both walletAmount and
     * walletBalance and updates the balance text and the menu badge.
     */
    private void fetchWalletBalance(String userId) {
        Request<String> balanceRequest = new StringRequest(Request.Method.POST, "http://server.example/api/check_avail_amount.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("avail_amount")) {
                        walletAmount = json.getString("avail_amount");

                        // A JSON null value arrives here as the text "null" and is turned into "",
                        // so the parse below fails and walletBalance keeps its previous value.
                        if (walletAmount == null || walletAmount.equalsIgnoreCase("null")) {
                            walletAmount = "";
                        }

                        // On success, e.g. "1500.75" becomes 1500.75, and the label shows "Balance
                        // : ₹1,500".
                        try {
                            walletBalance = Double.parseDouble(walletAmount);
                            String statusText = "Balance : \u20B9" + formatAmount(walletBalance);
                            balanceText.setText(statusText);
                        } catch (NumberFormatException e) {
                        }

                        // The spinner is stopped here only when avail_amount is present; the error
                        // listener stops it when the request fails.
                        swipeRefresh.setRefreshing(false);
                        updateWalletView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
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

        // retry rethrows the error, so Volley gives up after the first attempt; each attempt may
        // wait up to 5,000,000 ms.
        balanceRequest.setRetryPolicy(new RetryPolicy() {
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
        Volley.newRequestQueue(getBaseContext()).add(balanceRequest);
    }

    /**
     * Adds up the points of all bids, skipping empty or non-numeric entries, and returns the sum
     * as text, e.g. ten bids of "10" give "100.0".
     */
    private String sumBidPoints() {
        double total = 0;
        for (Bid bid : bids) {
            if (!bid.getPoints().isEmpty()) {
                try {
                    total += Double.parseDouble(bid.getPoints());
                } catch (NumberFormatException e) {
                }
            }
        }
        return "" + total;
    }

    /**
     * Each bid becomes number-points-type followed by "|", so there is a trailing separator, and
     * an empty list gives "".
     */
    private String serializeBids() {
        StringBuilder builder = new StringBuilder();
        for (Bid bid : bids) {
            builder.append(bid.getNumber());
            builder.append("-");
            builder.append(bid.getPoints());
            builder.append("-");
            builder.append(bid.getType());
            builder.append("|");
        }
        return bids.isEmpty() ? "" : "" + builder;
    }

    /**
     * Returns true only when targetTime is strictly later than currentTime, e.g. 13:00:00 against
     * 14:30:00 on the same day is true. Any parse failure, including an empty time, returns false.
     */
    public static boolean isTimeAfter(String currentTime, String targetTime) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date current = formatter.parse(currentTime);
            Date target = formatter.parse(targetTime);
            return target.after(current);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The buttons stay enabled only while the current time is before today's gameOpen, e.g. with
     * an open time of 14:30:00 they are enabled at 13:00 and show "Bidding Closed" at 15:00.
     */
    private void updateBidButtons() {
        boolean canBid = isTimeAfter(nowDateTime(), todayDate() + " " + gameOpen);
        if (!canBid) {
            addButton.setEnabled(false);
            submitButton.setEnabled(false);
            addButton.setBackground(getResources().getDrawable(R.drawable.disabled_button));
            submitButton.setBackground(getResources().getDrawable(R.drawable.disabled_button));
            addButton.setText("Bidding Closed");
            submitButton.setText("Bidding Closed");
        } else {
            addButton.setEnabled(true);
            submitButton.setEnabled(true);
            addButton.setText("Add Bid");
            submitButton.setText("Submit Bid");
            addButton.setBackground(getResources().getDrawable(R.drawable.enabled_button));
            submitButton.setBackground(getResources().getDrawable(R.drawable.enabled_button));
        }
    }

    /**
     * Any filter other than half or full leaves bidOptions empty, which later blocks Add with
     * "Select Bid Type".
     */
    private void loadBidOptions(String filter) {
        bidOptions = new ArrayList<>();
        // Half mode offers ten fixed two-digit numbers, and full mode offers the ten
        // repeated-digit numbers from 00 to 99.
        if (filter.equalsIgnoreCase("half")) {
            bidOptions.add(new Bid("05", "half"));
            bidOptions.add(new Bid("16", "half"));
            bidOptions.add(new Bid("27", "half"));
            bidOptions.add(new Bid("38", "half"));
            bidOptions.add(new Bid("49", "half"));
            bidOptions.add(new Bid("50", "half"));
            bidOptions.add(new Bid("61", "half"));
            bidOptions.add(new Bid("72", "half"));
            bidOptions.add(new Bid("83", "half"));
            bidOptions.add(new Bid("94", "half"));
        } else if (filter.equalsIgnoreCase("full")) {
            bidOptions.add(new Bid("00", "full"));
            bidOptions.add(new Bid("11", "full"));
            bidOptions.add(new Bid("22", "full"));
            bidOptions.add(new Bid("33", "full"));
            bidOptions.add(new Bid("44", "full"));
            bidOptions.add(new Bid("55", "full"));
            bidOptions.add(new Bid("66", "full"));
            bidOptions.add(new Bid("77", "full"));
            bidOptions.add(new Bid("88", "full"));
            bidOptions.add(new Bid("99", "full"));
        }

        dateLabel.setVisibility(View.VISIBLE);
        typeRecycler.setVisibility(View.VISIBLE);
        // The options are shown as chips in the flexbox typeRecycler; this class is passed as the
        // adapter's listener.
        typeAdapter = new BidTypeAdapter(this, bidOptions, this);
        typeRecycler.setAdapter(typeAdapter);
    }

    /**
     * Uses the same "yyyy-MM-dd HH:mm:ss" pattern that isTimeAfter and startCountdown parse, so
     * the strings can be compared.
     */
    private String nowDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date());
    }

    private String todayDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date());
    }

    /**
     * Counts down to targetTime once per second on the given TextView and calls updateBidButtons
     * when it finishes.
     */
    public void startCountdown(final TextView display, String currentTime, String targetTime) {
        display.setText("00s");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date current = null;
        Date target = null;
        try {
            current = format.parse(currentTime);
            target = format.parse(targetTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The difference is split into days, hours, minutes and seconds and then added back
        // together, which drops leftover milliseconds, e.g. 3,725,400 ms becomes 1 h 2 m 5 s, or
        // 3,725,000 ms.
        long diffMillis = target.getTime() - current.getTime();
        long seconds = (diffMillis / 1000) % 60;
        long minutes = (diffMillis / (1000 * 60)) % 60;
        long hours = (diffMillis / (1000 * 60 * 60)) % 24;
        long days = (diffMillis / (1000 * 60 * 60 * 24));
        long totalDiffMillis = TimeUnit.DAYS.toMillis(days)
                + TimeUnit.MINUTES.toMillis(minutes)
                + TimeUnit.HOURS.toMillis(hours)
                + TimeUnit.SECONDS.toMillis(seconds);
        // If the target time has already passed, the duration is not positive and CountDownTimer
        // calls onFinish at once.
        new CountDownTimer(totalDiffMillis, 1000) {
            // The text shows the largest non-zero unit first, e.g. 3,725,000 ms left shows "01h
            // 02m 05s", 125,000 ms shows "02m 05s", and 5,000 ms shows "05s".
            public void onTick(long millisUntilFinished) {
                long hour = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                long minute = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
                String hourMinSec = "00s";
                if (hour > 0)
                    hourMinSec = String.format("%02dh %02dm %02ds", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                else if (minute > 0)
                    hourMinSec = String.format("%02dm %02ds", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                else
                    hourMinSec = String.format("%02ds", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                display.setText(hourMinSec);
            }

            // When the countdown ends, the buttons are rechecked, so they switch to "Bidding
            // Closed" without a refresh.
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateBidButtons();
                    }
                });
            }
        }.start();
    }

    /**
     * The value is truncated with longValue before formatting, so 1500.75 becomes 1,500.
     * DecimalFormat groups by the last interval in the pattern, so the digits are grouped in
     * threes.
     */
    public static String formatAmount(Number value) {
        long longValue = value.longValue();
        DecimalFormat decimalFormat = new DecimalFormat("#,##,###");
        String formatted = decimalFormat.format(longValue);
        return formatted;
    }

    /**
     * The request is posted so it runs after the touch has been handled and the field can take
     * focus; disabled or non-focusable fields are skipped.
     */
    private void showKeyboard(EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    /**
     * Checks the typed points against the organisation minimum, then, after a one-second progress
     * dialog, fills the list with one bid per option.
     */
    private void validateAndAddBid() {
        SharedPreferences orgSettings = getSharedPreferences("orgDetails", MODE_PRIVATE);
        // The minimum comes from the orgDetails preferences and defaults to "10"; unparseable
        // points or an unparseable minimum count as 0.
        String minPoints = orgSettings.getString("point_minimum", "10");
        final String session = bidSession;
        final String points = pointsInput.getText().toString().trim();

        double pointsValue = 0;
        try {
            pointsValue = Double.parseDouble(points);
        } catch (NumberFormatException e) {
        }
        double min = 0;
        try {
            min = Double.parseDouble(minPoints);
        } catch (NumberFormatException e) {
        }
        // bidOptions is empty until a mode has been loaded.
        if (bidOptions.size() == 0) {
            Toast.makeText(this, "Select Bid Type", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        // Only values below the minimum are rejected, so with a minimum of 10 an entry of 10 is
        // accepted; empty input counts as 0 and is rejected whenever the minimum is above 0.
        if (pointsValue < min) {
            Toast.makeText(this, "Points should be greater than " + minPoints, android.widget.Toast.LENGTH_SHORT).show();
            pointsInput.setCursorVisible(true);
            pointsInput.requestFocus();
        } else {
            hideKeyboard(pointsInput);
            // The dialog cannot be cancelled and is dismissed on the main looper after 1000 ms,
            // just before populateBids runs.
            Handler handler = new Handler(Looper.getMainLooper());
            final ProgressDialog progressDialog = new ProgressDialog(this, R.style.progress_dialog_theme);
            progressDialog.setMessage(getString(R.string.progress_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    populateBids(points, session);
                }
            }, 1000);
        }
    }

    /**
     * Replaces any earlier bids with one bid per option, all with the same points, e.g. ten
     * options and "20" give ten bids of 20 points each.
     */
    private void populateBids(String points, String session) {
        bids = new ArrayList<>();
        bidAdapter = new BidAdapter(GameRBracket.this, bids, GameRBracket.this);
        bidRecycler.setAdapter(bidAdapter);

        // The numbers are copied from the options, while points and session come from the caller.
        for (Bid option : bidOptions) {
            String number = option.getNumber();
            bids.add(new Bid(number, points, session));
        }

        bidAdapter = new BidAdapter(GameRBracket.this, bids, this);
        bidRecycler.setAdapter(bidAdapter);
        bidRecycler.setVisibility(View.VISIBLE);
        bidContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Serialises and sums the bids, then compares the cost with the wallet before opening the
     * confirm dialog.
     */
    private void validateSubmit() {
        bidArray = "";
        totalPoints = "";
        bidArray = serializeBids();
        totalPoints = sumBidPoints();
        SharedPreferences orgSettings = getSharedPreferences("orgDetails", MODE_PRIVATE);
        String pointPrice = orgSettings.getString("point_price", "1");
        double price = 0;
        double total = 0;
        try {
            total = Double.parseDouble(totalPoints);
        } catch (NumberFormatException e) {
        }
        try {
            price = Double.parseDouble(pointPrice);
        } catch (NumberFormatException e) {
        }
        double available = 0;
        try {
            available = Double.parseDouble(walletAmount);
        } catch (NumberFormatException e) {
        }
        // The cost is point_price times total points, with the price defaulting to "1"; e.g. ten
        // bids of 20 at price 1 cost 200, so a wallet of 150 shows "Low points in wallet!".
        price = price * total;

        // An empty list is reported before the balance is checked; the balance check uses
        // walletAmount, which becomes 0 when it cannot be parsed.
        if (bids.size() == 0) {
            Toast.makeText(this, "No Bid Added", android.widget.Toast.LENGTH_SHORT).show();
        } else if (price > available) {
            Toast.makeText(this, "Low points in wallet!", android.widget.Toast.LENGTH_SHORT).show();
        } else {
            showConfirmDialog();
        }
    }

    // Checks the server's clock before submitting, so the bid is refused once the game has opened
    private void checkBidTime(String session) {
        // The submit button is hidden and the progress bar shown while the time request runs;
        // submitBids and the dialogs decide what happens next.
        submitButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        Request<String> timeRequest = new StringRequest(Request.Method.POST, "http://server.example/api/date_time.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The server's own date is joined with gameOpen, so the comparison does not
                    // depend on the device clock. If either key is missing, neither branch runs.
                    if (json.has("date") && json.has("time")) {
                        String serverDate = json.getString("date");
                        String serverTime = json.getString("time");
                        String serverDateTime = serverDate + " " + serverTime;
                        serverDateTime = serverDateTime.trim();
                        serverDateTime = serverDateTime.trim();
                        String openDateTime = serverDate + " " + gameOpen;
                        openDateTime = openDateTime.trim();
                        boolean afterOpen = isTimeAfter(serverDateTime, openDateTime);
                        // A JSON error or a network error also shows the closed dialog, so
                        // submission goes ahead only on a successful time check.
                        if (!afterOpen) {
                            showBiddingClosedDialog();
                        } else {
                            submitBids(submitButton, progressBar);
                        }
                    }
                } catch (JSONException e) {
                    showBiddingClosedDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showBiddingClosedDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders();
            }

            // This request sends no form parameters, only the auth headers.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // This uses the same policy as the wallet request: no retries and a 5,000,000 ms timeout.
        timeRequest.setRetryPolicy(new RetryPolicy() {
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
        Volley.newRequestQueue(getBaseContext()).add(timeRequest);
    }

    /**
     * The dialog cannot be dismissed without its button, and OK leaves this screen for Dashboard.
     */
    private void showBiddingClosedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alert_dialog_theme);
        builder.setTitle("App Alert!");
        builder.setMessage("Bid Time Closed");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(GameRBracket.this, Dashboard.class);
                startActivity(intent);
                overridePendingTransition(R.anim.swipe_anim_next, R.anim.swipe_anim_previous);
            }
        });
        builder.setCancelable(false).show();
    }

    /**
     * Records today's date under uLDate, then posts the serialised bids together with the game and
     * user details.
     */
    private void submitBids(final Button submitButton, final ProgressBar progressBar) {
        submitButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The date is stored in "dd-MMM-yyyy" form using the default locale.
        String bidDate = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
        SharedPreferences.Editor editor = getSharedPreferences("teraSession", MODE_PRIVATE).edit();
        editor.putString("uLDate", bidDate);
        editor.apply();

        Request<String> bidRequest = new StringRequest(Request.Method.POST, "http://server.example/api/multibid_game.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // The raw response is wrapped by JsonHolder, and both branches below read its
                // error, msg and bid_error fields.
                responseParser = new JsonHolder(result);
                response = responseParser.getJson();
                try {
                    submitButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // When error is the text "false", the non-empty bid_error is shown in
                    // preference to msg, and this screen is started again with its original intent
                    // and extras.
                    if (response.getString("error").equals("false")) {
                        String message;
                        if (!response.getString("bid_error").isEmpty())
                            message = response.getString("bid_error");
                        else
                            message = response.getString("msg");
                        Toast.makeText(GameRBracket.this, message, android.widget.Toast.LENGTH_SHORT).show();
                        startActivity(getIntent());
                    } else {
                        String message = response.getString("msg");
                        Toast.makeText(GameRBracket.this, message, android.widget.Toast.LENGTH_SHORT).show();
                    }
                    // The wallet is reloaded on every outcome, including JSON and network
                    // failures, so the balance reflects what the server recorded.
                    fetchWalletBalance(userId);
                } catch (JSONException e) {
                    fetchWalletBalance(userId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                submitButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                fetchWalletBalance(userId);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "start");
                params.put("u_id", userId);
                params.put("g_id", gameId);
                params.put("from_time", gameOpen);
                params.put("to_time", gameClose);
                params.put("game_name", gameTitle);
                params.put("sub_game", typeTitle);
                params.put("bid_array", bidArray);
                return params;
            }
        };
        // This request also has no retries, with a 50,000 ms timeout per attempt.
        bidRequest.setRetryPolicy(new RetryPolicy() {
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
        Volley.newRequestQueue(this).add(bidRequest);
    }

    /**
     * Shows the number of bids, the amount to be debited, the current balance and the balance
     * after the debit before submission.
     */
    @SuppressLint("SetTextI18n")
    private void showConfirmDialog() {
        final Dialog confirmDialog = new Dialog(this);
        confirmDialog.setContentView(R.layout.dialog_bid_confirm);
        confirmDialog.setCancelable(false);
        TextView title = confirmDialog.findViewById(R.id.game_info);
        TextView count = confirmDialog.findViewById(R.id.bids_count);
        TextView debit = confirmDialog.findViewById(R.id.bids_debit);
        TextView credit = confirmDialog.findViewById(R.id.bids_credit);
        TextView available = confirmDialog.findViewById(R.id.bids_available);
        SharedPreferences orgSettings = getSharedPreferences("orgDetails", MODE_PRIVATE);
        String pointPrice = orgSettings.getString("point_price", "1");
        // totalPoints must already have been set by validateSubmit; if it cannot be parsed the
        // total counts as 0.
        double total = 0;
        try {
            total = Double.parseDouble(totalPoints);
        } catch (NumberFormatException e) {
        }
        double price = 0;
        try {
            price = Double.parseDouble(pointPrice);
        } catch (NumberFormatException e) {
        }
        double currentBalance = 0;
        try {
            // The balance shown comes from walletBalance, not from the walletAmount string that
            // validateSubmit checked.
            currentBalance = Double.parseDouble("" + walletBalance);
        } catch (NumberFormatException e) {
        }
        // e.g. price 1, total 100 and balance 500 show a debit of 100.0, a current balance of
        // 500.0 and 400.0 afterwards.
        double debits = price * total;
        double balanceAfter = currentBalance - debits;
        title.setText(gameTitle + " (" + typeTitle + ")");
        count.setText("" + bids.size());
        debit.setText(" " + formatPoints(debits));
        credit.setText(" " + formatPoints(currentBalance));
        available.setText(" " + formatPoints(balanceAfter));
        Button confirm = confirmDialog.findViewById(R.id.btn_ok);
        // Confirm closes the dialog and starts the server time check, which leads on to
        // submitBids.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                checkBidTime(bidSession);
            }
        });
        Button cancel = confirmDialog.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        // The window flags make the dialog full-screen, and the background is taken from the
        // dialog_background colour.
        confirmDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        confirmDialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);
        confirmDialog.show();
    }

    /**
     * Formats with one decimal place and US symbols, so the separator is always a dot, e.g. 1500
     * shows "1500.0" and 12.34 shows "12.3".
     */
    public String formatPoints(double value) {
        try {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            String pattern = "##0.0";
            DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);
            return decimalFormat.format(value);
        } catch (NumberFormatException e) {
        }
        return "" + value;
    }

    /**
     * Called back by BidAdapter with the row position; rows are removed only while the list is
     * visible, and the list and its container are hidden once the last bid is gone.
     */
    @Override
    public void removeBid(int index) {
        if (bidRecycler.getVisibility() == View.VISIBLE) {
            bids.remove(index);
            bidAdapter.notifyItemRemoved(index);
            bidAdapter.notifyDataSetChanged();
            if (bids.size() == 0) {
                bidRecycler.setVisibility(View.GONE);
                bidContainer.setVisibility(View.GONE);
            }
        }
    }
}
