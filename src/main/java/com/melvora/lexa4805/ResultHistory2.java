/*
 * Shows today's roulette draw results. onCreate builds the list and pull-to-refresh, then posts
 * the first fetch when online. fetchResults formats the current date, asks the backend for the
 * results declared on that day, builds one GameItem per JSON object with "null" texts blanked,
 * reverses the order, and binds a new DrawResultAdapter. Back and Up open a new RouletteWheel
 * screen.
 */
package com.melvora.lexa4805;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import com.melvora.lexa4804.RouletteWheel;

import com.naya.devamapp.R;

import app.chart.JsonArrayRequest;
import app.chart.NetworkUtil;
import app.chart.SessionHelper;

import app.games.DrawResultAdapter;
import app.games.GameItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultHistory2 extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Recreated on each fetch; the adapter constructed with it shares the instance that onResponse
     * fills.
     */
    List<GameItem> results = new ArrayList<>();
    RequestQueue queue;
    DrawResultAdapter adapter;

    /**
     * Back and Up both open a new RouletteWheel instead of finishing this screen; no extras are
     * passed.
     */
    private void openRouletteGame() {
        Intent intent = new Intent(this, RouletteWheel.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

    /**
     * Without a call to super, back never finishes this screen; RouletteWheel is started over it.
     */
    @Override
    public void onBackPressed() { openRouletteGame(); }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up opens the game, after which the superclass handler's result is returned.
        if (item.getItemId() == android.R.id.home)
            openRouletteGame();
        return super.onOptionsItemSelected(item);
    }

    private void fetchResults() {
        // Formats with the device's default time zone, as four-digit year, month and day joined by
        // hyphens, so "today" follows the phone's clock.
        SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        String date = dtf.format(now);
        // An empty list and adapter are installed first, so stale rows vanish while the request
        // runs.
        results = new ArrayList<>();
        adapter = new DrawResultAdapter(ResultHistory2.this, recyclerView, (ArrayList<GameItem>) results);
        recyclerView.setAdapter(adapter);
        // Only results declared on the formatted date are asked for; a pull to refresh on a later
        // day fetches that later date.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://backend.example/api/roulette_game.php?declared=" + date, new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                recyclerView.setVisibility(View.VISIBLE);
                // A JSONException from a missing key or a non-object element drops only that row.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject gameObject = response.getJSONObject(i);
                        String id = gameObject.getString("id");
                        String fromTime = gameObject.getString("from_time");
                        // The text "null" in any case turns into an empty time.
                        if (fromTime == null || fromTime.equalsIgnoreCase("null"))
                            fromTime = "";
                        String toTime = gameObject.getString("to_time");
                        if (toTime == null || toTime.equalsIgnoreCase("null"))
                            toTime = "";
                        // Same blanking for the declared value; an empty string stays empty.
                        String declare = gameObject.getString("declare");
                        if (declare == null || declare.equalsIgnoreCase("null"))
                            declare = "";
                        // Unlike the other fields, close is kept exactly as the server sent it,
                        // including the text "null".
                        String close = gameObject.getString("close");
                        results.add(new GameItem(id, fromTime, toTime, declare, close));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The rows are listed in the reverse of the server's order; with rows A, B, C
                // received, C appears first.
                Collections.reverse(results);
                recyclerView.setVisibility(View.VISIBLE);
                // A fresh adapter over the reversed list replaces the empty one set earlier.
                adapter = new DrawResultAdapter(ResultHistory2.this, recyclerView, (ArrayList<GameItem>) results);
                recyclerView.setAdapter(adapter);
                swipeRefresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                // The list stays hidden after a failure until a later successful response shows
                // it.
                recyclerView.setVisibility(View.GONE);
                // Skips the toast when the activity is finishing or destroyed.
                if (isFinishing() || isDestroyed())
                    return;
                Toast.makeText(ResultHistory2.this, "No Data Found.", Toast.LENGTH_SHORT).show();
            }
        });

        // 50 s timeout; retry() rethrows the error, so a failure reaches the error listener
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
            public void retry(VolleyError error) throws VolleyError { throw error; }
        });

        // One request queue serves every fetch; an earlier fetch still pending is cancelled, so its
        // rows are not added to this list.
        if (queue == null) queue = Volley.newRequestQueue(ResultHistory2.this);
        queue.cancelAll(this);
        jsonArrayRequest.setTag(this);
        queue.add(jsonArrayRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_layout);
        // The title is fixed; this screen reads no intent extras.
        getSupportActionBar().setTitle("Roulette Result History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        results = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        // Offline pulls just stop the spinner without touching the current rows.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtil.isOnline(getBaseContext()))
                    swipeRefresh.setRefreshing(false);
                else fetchResults();
            }
        });

        if (!NetworkUtil.isOnline(getBaseContext())) {
            swipeRefresh.setRefreshing(false);
        }
        else {
            swipeRefresh.setRefreshing(false);
            // The initial fetch waits on the view's message queue and re-checks connectivity when
            // it runs.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkUtil.isOnline(getBaseContext()))
                        swipeRefresh.setRefreshing(false);
                    else {
                        swipeRefresh.setRefreshing(true);
                        fetchResults();
                    }
                }
            });
        }
    }
}
