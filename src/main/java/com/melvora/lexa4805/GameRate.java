/*
 * Shows a table of payout amounts for one of four game types in a RecyclerView, built from a JSON
 * array fetched from a server. onCreate shows only the game-type radio buttons enabled in the
 * "orgDetails" preferences, and wires their clicks and pull-to-refresh to loadRates. It also
 * starts a first load when the device is online. The shared gameType field, set by the radio
 * listeners before each load, decides which rate fields the response handler reads, and rateList
 * and adapter are replaced on every load. Back and the action-bar home button both open Dashboard.
 */
package com.melvora.lexa4805;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvora.lexa4804.Dashboard;

import app.chart.JsonArrayRequest;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.Volley;

import com.naya.devamapp.R;

import app.chart.SessionHelper;
import app.chart.NetworkUtil;

import app.bid.ListItem;
import app.bid.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRate extends AppCompatActivity {

    SwipeRefreshLayout swipeRefresh;
    TextView noInternetText;
    /**
     * Refreshed from NetworkUtil on start and on each pull-to-refresh; it gates whether loadRates
     * is called at all.
     */
    boolean isOnline;
    /**
     * Replaced, not cleared, at each load; the response callback adds rows to whatever list this
     * field holds when it runs.
     */
    List<ListItem> rateList = new ArrayList<>();
    LoadMoreAdapter adapter;

    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;

    /**
     * Checked state is managed by hand in each click listener, which unchecks the other three.
     */
    RadioButton standardRadio, starlineRadio, galidesawarRadio, rouletteRadio;

    // Game type: standard, starline, galidesawar, roulette
    String gameType = "standard";
    /**
     * Created lazily on the first load and then reused, so cancelAll in later calls reaches
     * requests queued by earlier ones.
     */
    RequestQueue queue;

    /**
     * Empties the visible list at once by binding a fresh empty list, then queues one request;
     * rows appear only when the response is handled. recyclerView and swipeRefresh must already be
     * assigned before this is called.
     */
    private void loadRates() {
        rateList = new ArrayList<>();
        // The raw ArrayList cast holds because rateList was just created as an ArrayList on the
        // line above.
        adapter = new LoadMoreAdapter(this, recyclerView, (ArrayList) rateList);
        recyclerView.setAdapter(adapter);

        // gameType and rateList are read when the response arrives, not when the request is sent.
        // An earlier request still pending is cancelled below, so only the latest call's response
        // adds rows, into the list created by that call.
        Request<JSONArray> request = new JsonArrayRequest("http://app-server.example/api/organisation.php", new Response.Listener<JSONArray>() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray rates) {

                // Each array element is handled on its own and appends to the same list, so a
                // two-element response for "standard" yields 16 rows. A JSONException on one
                // element drops the rest of that element but not later ones.
                for (int i = 0; i < rates.length(); i++) {
                    try {
                        JSONObject object = rates.getJSONObject(i);
                        String pointPerRs = object.getString("point_per_price");
                        String minBidPoint = object.getString("min_bid_point");

                        // A field holding JSON null comes back here as the text "null", so it is
                        // treated like an empty value. For example, min_bid_point "null" becomes
                        // "10" and gives minBid 10.
                        if (pointPerRs == null || pointPerRs.equalsIgnoreCase("null") || pointPerRs.isEmpty()) {
                            pointPerRs = "1";
                        }
                        if (minBidPoint == null || minBidPoint.equalsIgnoreCase("null") || minBidPoint.isEmpty()) {
                            minBidPoint = "10";
                        }

                        double pointPrice = 0;
                        double minBid = 0;
                        // A value that still fails to parse leaves the variable at 0 rather than
                        // aborting the element.
                        try { pointPrice = Double.parseDouble(pointPerRs); } catch (NumberFormatException e) { /* fallback */ }
                        try { minBid = Double.parseDouble(minBidPoint); } catch (NumberFormatException e) { /* fallback */ }

                        // Only one branch runs per element, chosen by gameType at response time. A
                        // gameType matching none of the four adds no rows, but the adapter is
                        // still rebound below.
                        if (gameType.equalsIgnoreCase("standard")) {
                            // Standard Matka Rates
                            String sdRateStr = object.getString("sd_per_point");
                            double sdRate = 0;
                            try { sdRate = Double.parseDouble(sdRateStr); } catch (NumberFormatException e) { /* fallback */ }
                            // The shown amount is minBid times the rate, truncated toward zero by
                            // the int cast. For example, minBid 10 and sd_per_point "9.55" give
                            // 95.5, shown as "95"; an unparseable rate shows "0".
                            rateList.add(new ListItem("Single Digits", "" + (int)(minBid * sdRate)));

                            String jdRateStr = object.getString("jd_per_point");
                            double jdRate = 0;
                            try { jdRate = Double.parseDouble(jdRateStr); } catch (NumberFormatException e) { /* fallback */ }
                            rateList.add(new ListItem("Jodi Digits", "" + (int)(minBid * jdRate)));

                            String spRateStr = object.getString("sp_per_point");
                            double spRate = 0;
                            try { spRate = Double.parseDouble(spRateStr); } catch (NumberFormatException e) { /* fallback */ }
                            rateList.add(new ListItem("Single Pana", "" + (int)(minBid * spRate)));

                            String dpRateStr = object.getString("dp_per_point");
                            double dpRate = 0;
                            try { dpRate = Double.parseDouble(dpRateStr); } catch (NumberFormatException e) { /* fallback */ }
                            rateList.add(new ListItem("Double Pana", "" + (int)(minBid * dpRate)));

                            String tpRateStr = object.getString("tp_per_point");
                            double tpRate = 0;
                            try { tpRate = Double.parseDouble(tpRateStr); } catch (NumberFormatException e) { /* fallback */ }
                            rateList.add(new ListItem("Triple Pana", "" + (int)(minBid * tpRate)));

                            String hsRateStr = object.getString("hs_per_point");
                            double hsRate = 0;
                            try { hsRate = Double.parseDouble(hsRateStr); } catch (NumberFormatException e) { /* fallback */ }
                            rateList.add(new ListItem("Half Sangam", "" + (int)(minBid * hsRate)));

                            String fsRateStr = object.getString("fs_per_point");
                            double fsRate = 0;
                            try { fsRate = Double.parseDouble(fsRateStr); } catch (NumberFormatException e) { /* fallback */ }
                            rateList.add(new ListItem("Full Sangam", "" + (int)(minBid * fsRate)));

                            String rbRateStr = object.getString("rb_per_point");
                            double rbRate = 0;
                            try { rbRate = Double.parseDouble(rbRateStr); } catch (NumberFormatException e) { /* fallback */ }
                            rateList.add(new ListItem("Red Bracket", "" + (int)(minBid * rbRate)));

                        } else if (gameType.equalsIgnoreCase("starline")) {
                            // Starline Rates
                            String m1dRateStr = object.getString("m1d_per_point");
                            double m1dRate = 0;
                            try { m1dRate = Double.parseDouble(m1dRateStr); } catch (NumberFormatException e) { /* fallback */ }
                            rateList.add(new ListItem("Single Digits", "" + (int)(minBid * m1dRate)));

                            String m1spRateStr = object.getString("m1sp_per_point");
                            double m1spRate = 0;
                            try { m1spRate = Double.parseDouble(m1spRateStr); } catch (NumberFormatException e) { /* fallback */ }
                            rateList.add(new ListItem("Single Pana", "" + (int)(minBid * m1spRate)));

                            String m1dpRateStr = object.getString("m1dp_per_point");
                            double m1dpRate = 0;
                            try { m1dpRate = Double.parseDouble(m1dpRateStr); } catch (NumberFormatException e) { /* fallback */ }
                            rateList.add(new ListItem("Double Pana", "" + (int)(minBid * m1dpRate)));

                            String m1tpRateStr = object.getString("m1tp_per_point");
                            double m1tpRate = 0;
                            try { m1tpRate = Double.parseDouble(m1tpRateStr); } catch (NumberFormatException e) { /* fallback */ }
                            rateList.add(new ListItem("Triple Pana", "" + (int)(minBid * m1tpRate)));

                        } else if (gameType.equalsIgnoreCase("galidesawar")) {
                            // Galidesawar Rates
                            String gdLdRateStr = object.getString("gd_ld_per_point");
                            double gdLdRate = 0;
                            try { gdLdRate = Double.parseDouble(gdLdRateStr); } catch (NumberFormatException e) { /* fallback */ }
                            rateList.add(new ListItem("Left Digit", "" + (int)(minBid * gdLdRate)));

                            String gdRdRateStr = object.getString("gd_rd_per_point");
                            double gdRdRate = 0;
                            try { gdRdRate = Double.parseDouble(gdRdRateStr); } catch (NumberFormatException e) { /* fallback */ }
                            rateList.add(new ListItem("Right Digit", "" + (int)(minBid * gdRdRate)));

                            String gdJdRateStr = object.getString("gd_jd_per_point");
                            double gdJdRate = 0;
                            try { gdJdRate = Double.parseDouble(gdJdRateStr); } catch (NumberFormatException e) { /* fallback */ }
                            rateList.add(new ListItem("Jodi Digit", "" + (int)(minBid * gdJdRate)));

                        } else if (gameType.equalsIgnoreCase("roulette")) {
                            // Roulette Rates
                            String rouletteRateStr = object.getString("roulette_per_point");
                            double rouletteRate = 0;
                            try { rouletteRate = Double.parseDouble(rouletteRateStr); } catch (NumberFormatException e) { /* fallback */ }
                            rateList.add(new ListItem("Digit", "" + (int)(minBid * rouletteRate)));
                        }

                        // Rebinding after each element shows the rows gathered so far. The spinner
                        // is stopped by the first element that finishes without an exception.
                        adapter = new LoadMoreAdapter(GameRate.this, recyclerView, (ArrayList) rateList);
                        recyclerView.setAdapter(adapter);
                        swipeRefresh.setRefreshing(false);

                    } catch (JSONException e) {
                        // Rows already added for the failing element stay in the list; the adapter
                        // and spinner are left as they were for that element.
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list stays as the empty one bound at the start of loadRates; only
                // the spinner is cleared.
                swipeRefresh.setRefreshing(false);
            }
        });

        // Each attempt may take up to 50000 ms. retry rethrows the error it gets, so Volley makes
        // no second attempt and the first failure goes straight to the error listener.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Timeout in milliseconds for the single attempt.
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
        // cancelAll runs before the new request is tagged, so only earlier requests carrying this
        // activity's tag are cancelled.
        if (queue == null) queue = Volley.newRequestQueue(this);
        queue.cancelAll(this);
        request.setTag(this);
        queue.add(request);

    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished here; Dashboard is started on top
        // of it with the custom enter and exit animations.
        startActivity(new Intent(getBaseContext(), Dashboard.class));
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_rate);
        // getSupportActionBar is used directly, so the layout's theme must provide an action bar
        // or this call fails.
        getSupportActionBar().setTitle("Game Rate");

        // Initialize radio buttons
        standardRadio = findViewById(R.id.standardRadio);
        starlineRadio = findViewById(R.id.starlineRadio);
        galidesawarRadio = findViewById(R.id.galidesawarRadio);
        rouletteRadio = findViewById(R.id.rouletteRadio);

        // Read settings from SharedPreferences
        SharedPreferences prefs = getSharedPreferences("orgDetails", MODE_PRIVATE);
        // A missing key reads as "0"; any value other than "1" hides the matching radio button.
        String mtkgame = prefs.getString("mtkgame", "0");
        String strgame = prefs.getString("strgame", "0");
        String gdgame = prefs.getString("gdgame", "0");
        String rougame = prefs.getString("rougame", "0");

        // Show/hide radio buttons based on game availability
        if (mtkgame.equalsIgnoreCase("1")) {
            standardRadio.setVisibility(View.VISIBLE);
        } else {
            standardRadio.setVisibility(View.GONE);
        }
        if (strgame.equalsIgnoreCase("1")) {
            starlineRadio.setVisibility(View.VISIBLE);
        } else {
            starlineRadio.setVisibility(View.GONE);
        }
        if (gdgame.equalsIgnoreCase("1")) {
            galidesawarRadio.setVisibility(View.VISIBLE);
        } else {
            galidesawarRadio.setVisibility(View.GONE);
        }
        if (rougame.equalsIgnoreCase("1")) {
            rouletteRadio.setVisibility(View.VISIBLE);
        } else {
            rouletteRadio.setVisibility(View.GONE);
        }

        // Radio button listeners
        standardRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                standardRadio.setChecked(true);
                starlineRadio.setChecked(false);
                galidesawarRadio.setChecked(false);
                rouletteRadio.setChecked(false);
                gameType = "standard";
                loadRates();
            }
        });

        starlineRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                standardRadio.setChecked(false);
                starlineRadio.setChecked(true);
                galidesawarRadio.setChecked(false);
                rouletteRadio.setChecked(false);
                gameType = "starline";
                loadRates();
            }
        });

        galidesawarRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                standardRadio.setChecked(false);
                starlineRadio.setChecked(false);
                galidesawarRadio.setChecked(true);
                rouletteRadio.setChecked(false);
                gameType = "galidesawar";
                loadRates();
            }
        });

        rouletteRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                standardRadio.setChecked(false);
                starlineRadio.setChecked(false);
                galidesawarRadio.setChecked(false);
                rouletteRadio.setChecked(true);
                gameType = "roulette";
                loadRates();
            }
        });

        noInternetText = findViewById(R.id.noInternetText);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        // Colors the spinner cycles through while a load is in progress.
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        recyclerView = findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Rows are stacked vertically in item order, matching the order the handler adds them.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Connectivity is checked again on every pull, since it may have changed since the
                // activity started.
                isOnline = NetworkUtil.isOnline(getBaseContext());
                if (isOnline) {
                    noInternetText.setVisibility(View.GONE);
                    loadRates();

                } else {
                    // Offline, no request is sent and the spinner is cleared at once; rows from an
                    // earlier load stay on screen.
                    noInternetText.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        // The first load uses the default gameType "standard" and does not depend on which radio
        // buttons are visible.
        isOnline = NetworkUtil.isOnline(getBaseContext());
        if (!isOnline) {
            noInternetText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        } else {
            noInternetText.setVisibility(View.GONE);
            // Posted so it runs after swipeRefresh is laid out, letting the spinner show. It stays
            // visible until the response or error handler clears it.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    loadRates();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow is handled the same way as Back, but super is still called and its result
        // returned.
        if (id == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), Dashboard.class));
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        }

        return super.onOptionsItemSelected(item);
    }
}
