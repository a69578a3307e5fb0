/*
 * Shows the GaliDesawar game list, the bid rates and the user's wallet balance, all fetched with
 * Volley. onCreate wires the history, result and chart buttons and posts a first load. That load,
 * and each swipe-to-refresh while online, fires fetchWallet, loadGames and loadRates side by side.
 * loadGames rebuilds the games list and adapter, loadRates writes one text block into rateText,
 * and fetchWallet stores the balance in wallet. walletText exists only once onCreateOptionsMenu
 * has inflated the menu, so both the wallet response and the menu call updateWalletView, and
 * whichever runs last shows the balance.
 */
package com.melvora.lexa4804;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvora.lexa4805.GameHistory4;
import com.melvora.lexa4805.ResultHistory3;

import app.chart.JsonArrayRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.naya.devamapp.R;

import app.chart.SessionHelper;
import app.chart.NetworkUtil;

import app.games.GameItem;
import app.games.GameListAdapter2;

public class GaliDesawarGame extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    List<GameItem> games;
    GameListAdapter2 adapter;
    /**
     * userId is read from the teraSession preferences in onCreate and is empty when no uId is
     * stored; availAmount keeps the raw balance string from the last wallet response.
     */
    String userId = "", availAmount = "";
    SwipeRefreshLayout refreshLayout;
    TextView bidHistoryButton, resultButton, chartButton;
    TextView rateText, walletText;
    /**
     * Balance parsed by fetchWallet; a value of exactly 0 makes updateWalletView hide the toolbar
     * amount instead of showing zero.
     */
    double wallet = 0.00;


    // Shortens large amounts with a unit suffix (k, M, B, ...)
    public static String formatAmount(Number value) {
        // Indexed by power-of-1000 group; index 0 is never used, because the suffix branch needs a
        // magnitude of at least 3 and so a group of at least 1.
        final char[] units = new char[]{' ', 'k', 'M', 'B', 'T', 'P', 'E'};

        // Fractions are dropped here, so 1500.75 is formatted as 1500, which gives "1.50k".
        final long longValue = value.longValue();
        final double doubleValue = longValue;

        // Number of digits minus one: 1234567 gives log10 ≈ 6.09, so magnitude 6 and group 2. For
        // 0 the log is negative infinity and for a negative value it is NaN, and neither passes
        // the check below, so both fall to the plain format.
        final int magnitude = (int) Math.floor(Math.log10(doubleValue));
        final int group = magnitude / 3;

        if (magnitude >= 3 && group < units.length) {
            // 1234567 / 10^6 = 1.234567, printed as "1.23M"; the largest long only reaches
            // magnitude 18, group 6, which is still inside the units table.
            return new DecimalFormat("#0.00").format(doubleValue / Math.pow(10, 3 * group)) + units[group];
        } else {
            // Values below 1000 keep two decimals, e.g. 999 gives "999.00" and 0 gives "0.00".
            return new DecimalFormat("#,##0.00").format(longValue);
        }
    }

    private void loadGames() {
        // A fresh empty list and adapter are attached before the request, so the old rows
        // disappear while it is running.
        games = new ArrayList<>();
        adapter = new GameListAdapter2(this, recyclerView, games);
        recyclerView.setAdapter(adapter);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://games.example/api/game_name_gd.php", new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                recyclerView.setVisibility(View.VISIBLE);

                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        String _gameId = object.getString("id");
                        String _gameTitle = object.getString("name");
                        String _gameTime = object.getString("open_time");
                        // The server can send the literal string "null"; it becomes an empty open
                        // time here, and a missing jodi value becomes "**".
                        if (TextUtils.isEmpty(_gameTime) || _gameTime.equalsIgnoreCase("null")) {
                            _gameTime = "";
                        }
                        String _gameVal = object.getString("jodi");
                        if (TextUtils.isEmpty(_gameVal) || _gameVal.equalsIgnoreCase("null")) {
                            _gameVal = "**";
                        }
                        String _gameClose = object.getString("force_close");
                        String _gameDate = object.getString("game_date");
                        games.add(new GameItem(_gameId, _gameTitle, _gameTime, _gameVal, _gameClose, _gameDate));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                recyclerView.setVisibility(View.VISIBLE);

                // A new adapter is built instead of notifying the old one, so the list shown
                // always matches the latest response.
                adapter = new GameListAdapter2(GaliDesawarGame.this, recyclerView, games);
                recyclerView.setAdapter(adapter);
                // Only the games request stops the refresh spinner, on success or error; the
                // wallet and rate requests never touch it.
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                recyclerView.setVisibility(View.GONE);
                // The toast is skipped when the activity is already finishing or destroyed, since
                // the error can arrive after the user has left.
                if (!isFinishing() && !isDestroyed()) {
                    Toast.makeText(GaliDesawarGame.this, "No Data Found.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Timeout is in milliseconds; retry rethrows the error, so a timed-out request fails at
        // once without another attempt.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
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
        Volley.newRequestQueue(this).add(jsonArrayRequest);
    }

    private void loadRates() {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://games.example/api/organisation.php", new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                // Each element overwrites rateText, so when several organisation rows arrive only
                // the last one is shown.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        String pointPriceText = object.getString("point_per_price");
                        String minBidPointText = object.getString("min_bid_point");
                        // Empty or "null" values fall back to a price of 1 and a minimum of 10
                        // points; text that still fails to parse leaves the value at 0, which
                        // makes every rate 0.
                        if (TextUtils.isEmpty(pointPriceText) || pointPriceText.equalsIgnoreCase("null")) {
                            pointPriceText = "1";
                        }
                        if (TextUtils.isEmpty(minBidPointText) || minBidPointText.equalsIgnoreCase("null")) {
                            minBidPointText = "10";
                        }
                        double minBidPoint = 0, pointPrice = 0;
                        try {
                            pointPrice = Double.parseDouble(pointPriceText);
                        } catch (NumberFormatException ignored) {
                        }

                        try {
                            minBidPoint = Double.parseDouble(minBidPointText);
                        } catch (NumberFormatException ignored) {
                        }

                        // Minimum stake in rupees, truncated to int for display, e.g. 10 points ×
                        // 1 = ₹10.
                        double minBid = minBidPoint * pointPrice;
                        int minBidPrice = (int) minBid;

                        //Left Digit
                        String leftPerPointText = object.getString("gd_ld_per_point");
                        double leftPerPoint = 0;
                        try {
                            leftPerPoint = Double.parseDouble(leftPerPointText);
                        } catch (NumberFormatException ignored) {
                        }
                        // Payout for the minimum stake: with minBid 10 and gd_ld_per_point 9.5
                        // this is 95, shown as "Left Digit - ₹10 - ₹95". The per-point fields have
                        // no default, so "null" fails to parse and gives 0.
                        double left_rate_raw = minBid * leftPerPoint;
                        int left_rate = (int) left_rate_raw;


                        //Right Digit
                        String rightPerPointText = object.getString("gd_rd_per_point");
                        double rightPerPoint = 0;
                        try {
                            rightPerPoint = Double.parseDouble(rightPerPointText);
                        } catch (NumberFormatException ignored) {
                        }
                        double right_rate_raw = minBid * rightPerPoint;
                        int right_rate = (int) right_rate_raw;

                        //Jodi Digit
                        String jodiPerPointText = object.getString("gd_jd_per_point");
                        double jodiPerPoint = 0;
                        try {
                            jodiPerPoint = Double.parseDouble(jodiPerPointText);
                        } catch (NumberFormatException ignored) {
                        }
                        double jod_rate_raw = minBid * jodiPerPoint;
                        int jod_rate = (int) jod_rate_raw;

                        StringBuilder rate = new StringBuilder();
                        rate.append("Left Digit - ₹").append(minBidPrice).append(" - ₹").append(left_rate).append(", Right Digit - ₹").append(minBidPrice).append(" - ₹").append(right_rate);
                        rate.append("\n").append("Jodi Digit - ₹").append(minBidPrice).append(" - ₹").append(jod_rate);
                        rateText.setText(rate.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            // On failure rateText keeps whatever text it showed before.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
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
        Volley.newRequestQueue(this).add(jsonArrayRequest);
    }

    /**
     * Does nothing until onCreateOptionsMenu has set walletText, so it can be called from a
     * response that arrives before the menu exists.
     */
    private void updateWalletView() {
        if (walletText != null) {
            // A zero balance is hidden rather than shown; the early returns skip setVisibility
            // when the view is already in the wanted state.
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

    private void fetchWallet(final String userId) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://games.example/api/check_avail_amount.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // A response without avail_amount changes nothing, neither the balance nor the
                    // view.
                    if (obj.has("avail_amount")) {
                        availAmount = obj.getString("avail_amount");
                        // A "null" balance becomes empty, which fails to parse, so wallet keeps
                        // its previous value while updateWalletView still runs.
                        if (availAmount == null || availAmount.equalsIgnoreCase("null")) {
                            availAmount = "";
                        }
                        try {
                            wallet = Double.parseDouble(availAmount);
                        } catch (NumberFormatException ignored) {
                        }
                        updateWalletView();
                    }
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
                // Every wallet request carries the auth headers built by SessionHelper.
                return SessionHelper.getAuthHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "wallet");
                // userId may be empty when no session is stored; the request is sent anyway with
                // an empty user_id.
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

    @Override
    public void onBackPressed() {
        // Back always reopens Dashboard with the reverse slide animation and then removes this
        // screen.
        Intent intent = new Intent(getBaseContext(), Dashboard.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionHelper.setAppContext(getApplicationContext());
        setContentView(R.layout.activity_gali_desawar_game);
        getSupportActionBar().setTitle("GaliDesawar Game");

        SharedPreferences prefs = getSharedPreferences("teraSession", MODE_PRIVATE);
        // Empty when no user is stored in the teraSession preferences.
        userId = prefs.getString("uId", "");

        bidHistoryButton = findViewById(R.id.bidHistoryButton);
        resultButton = findViewById(R.id.resultButton);
        chartButton = findViewById(R.id.chartButton);
        rateText = findViewById(R.id.rateText);

        bidHistoryButton.setText("Bid History");
        resultButton.setText("Game Result");
        chartButton.setText("Game Chart");

        bidHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openBidHistoryPage = new Intent(GaliDesawarGame.this, GameHistory4.class);
                openBidHistoryPage.putExtra("gameId", "");
                openBidHistoryPage.putExtra("gameTitle", "GaliDesawar Bid History");
                openBidHistoryPage.putExtra("from", "com.melvora.lexa4804.GaliDesawarGame");
                startActivity(openBidHistoryPage);
                overridePendingTransition(R.anim.open_transition, R.anim.open_transition);
            }
        });
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openResultHistoryPage = new Intent(GaliDesawarGame.this, ResultHistory3.class);
                startActivity(openResultHistoryPage);
            }
        });
        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openChartPage = new Intent(GaliDesawarGame.this, GChart.class);
                openChartPage.putExtra("title", "GaliDesawar Result Chart");
                openChartPage.putExtra("url", "http://games.example/back_end/gd_chart.php");
                openChartPage.putExtra("from", "com.melvora.lexa4804.GaliDesawarGame");
                startActivity(openChartPage);
            }
        });

        games = new ArrayList<>();

        recyclerView = findViewById(R.id.gameList);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        // An offline refresh only stops the spinner; an online one restarts all three requests.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtil.isOnline(getBaseContext())) {
                    refreshLayout.setRefreshing(false);
                } else {
                    fetchWallet(userId);
                    loadGames();
                    loadRates();
                }
            }
        });
        if (!NetworkUtil.isOnline(getBaseContext())) {
            refreshLayout.setRefreshing(false);
        } else {
            // The spinner starts off and is only switched on inside post, which runs once the
            // view's message queue gets to it; connectivity is checked again there because it can
            // change in between.
            refreshLayout.setRefreshing(false);
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkUtil.isOnline(getBaseContext())) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        refreshLayout.setRefreshing(true);
                        fetchWallet(userId);
                        loadGames();
                        loadRates();
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wallet_menu, menu);
        // Inflating the menu is what creates walletText, so a balance fetched earlier is applied
        // here.
        final MenuItem walletItem = menu.findItem(R.id.walletItem);
        walletItem.setVisible(true);
        View walletView = walletItem.getActionView();
        walletText = walletView.findViewById(R.id.walletText);
        updateWalletView();
        walletView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the custom action view are forwarded to the menu handler; since only the
                // home id is handled there, they fall through to the default.
                onOptionsItemSelected(walletItem);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation behaves like Back: this screen finishes and Dashboard is opened with
            // the reverse slide.
            finish();
            Intent intent = new Intent(getBaseContext(), Dashboard.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        }
        return super.onOptionsItemSelected(item);
    }

}
