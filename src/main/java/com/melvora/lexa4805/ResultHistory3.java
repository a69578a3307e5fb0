/*
 * Shows the Gali Desawar result list. onCreate prepares the list and pull-to-refresh, then posts
 * the first load when online. fetchResults requests the game list from a fixed endpoint with no
 * parameters, builds one GameItem per JSON object with a placeholder for a missing jodi, and binds
 * a new ScheduleAdapter. Back and Up both open GaliDesawarGame.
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

import com.melvora.lexa4804.GaliDesawarGame;

import com.naya.devamapp.R;

import app.chart.JsonArrayRequest;
import app.chart.NetworkUtil;
import app.chart.SessionHelper;

import app.games.GameItem;
import app.games.ScheduleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultHistory3 extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    /**
     * A new list on each fetch; the adapter receives this same instance, which onResponse fills.
     */
    List<GameItem> results = new ArrayList<>();
    RequestQueue queue;
    ScheduleAdapter adapter;

    /**
     * Starts the game screen with no extras.
     */
    private void openGaliDesawarGame() {
        Intent intent = new Intent(this, GaliDesawarGame.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

    /**
     * Back starts GaliDesawarGame on top without finishing this screen, since super is not called.
     */
    @Override
    public void onBackPressed() { openGaliDesawarGame(); }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up opens the game; the superclass result is still returned.
        if (item.getItemId() == android.R.id.home)
            openGaliDesawarGame();
        return super.onOptionsItemSelected(item);
    }

    private void fetchResults() {
        // Clears shown rows at once by binding an empty list before the request goes out.
        results = new ArrayList<>();
        adapter = new ScheduleAdapter(ResultHistory3.this, recyclerView, (ArrayList<GameItem>) results);
        recyclerView.setAdapter(adapter);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://backend.example/api/game_name_gd.php", new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                recyclerView.setVisibility(View.VISIBLE);
                // Any row whose keys are missing raises JSONException and is left out; the
                // remaining rows still load.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject gameObject = response.getJSONObject(i);
                        String id = gameObject.getString("id");
                        String name = gameObject.getString("name");
                        String openTime = gameObject.getString("open_time");
                        // An open time written as "null" in any case is blanked.
                        if (openTime == null || openTime.equalsIgnoreCase("null"))
                            openTime = "";
                        String jodi = gameObject.getString("jodi");
                        // A jodi that is empty or "null" shows as "**"; a value such as "47" is
                        // kept.
                        if (jodi == null || jodi.isEmpty() || jodi.equalsIgnoreCase("null"))
                            jodi = "**";
                        // force_close and game_date are passed on unchanged.
                        String forceClose = gameObject.getString("force_close");
                        String date = gameObject.getString("game_date");
                        results.add(new GameItem(id, name, openTime, jodi, forceClose, date));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                recyclerView.setVisibility(View.VISIBLE);
                // Rebinds with a new adapter built over the filled list.
                adapter = new ScheduleAdapter(ResultHistory3.this, recyclerView, (ArrayList<GameItem>) results);
                recyclerView.setAdapter(adapter);
                swipeRefresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                // Hides the list on error; a later successful load makes it visible again.
                recyclerView.setVisibility(View.GONE);
                // The toast is dropped once the screen is closing or destroyed.
                if (isFinishing() || isDestroyed())
                    return;
                Toast.makeText(ResultHistory3.this, "No Data Found.", Toast.LENGTH_SHORT).show();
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
        if (queue == null) queue = Volley.newRequestQueue(ResultHistory3.this);
        queue.cancelAll(this);
        jsonArrayRequest.setTag(this);
        queue.add(jsonArrayRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Here the helper gets the application context after super.onCreate has run.
        SessionHelper.setAppContext(getApplicationContext());
        setContentView(R.layout.recycler_layout);
        getSupportActionBar().setTitle("Gali Desawar Result History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        results = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        // When offline, a pull only stops the spinner.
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
            // The first fetch runs later from the view's message queue, checking connectivity
            // again before turning on the spinner.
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
