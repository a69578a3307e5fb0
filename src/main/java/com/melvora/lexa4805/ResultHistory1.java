/*
 * Shows the result history of one Starline market, chosen by the "type_key" and "type_name" intent
 * extras. onCreate sets up the list and pull-to-refresh, then posts the first load if the device
 * is online. fetchResults clears the list, requests the market's rows from the backend, turns each
 * JSON object into a GameItem with formatted time and pana-digit text, and rebinds a fresh
 * adapter. Back and Up both start StarlineGame with the same two extras.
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

import com.melvora.lexa4804.StarlineGame;

import com.naya.devamapp.R;

import app.chart.JsonArrayRequest;
import app.chart.NetworkUtil;
import app.chart.SessionHelper;

import app.games.GameItem;
import app.games.ResultAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultHistory1 extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Replaced by a new list on every fetch; the adapter built over it shares this same instance,
     * so rows added in onResponse belong to the list that adapter holds.
     */
    List<GameItem> results = new ArrayList<>();
    RequestQueue queue;
    ResultAdapter adapter;
    /**
     * Start empty and stay empty when the intent carries no extras; typeKey goes into the request
     * URL and typeName into the title and every row.
     */
    String typeKey = "", typeName = "";

    /**
     * Hands the market key and name back, so the game screen reopens on the same market.
     */
    private void openStarlineGame() {
        Intent intent = new Intent(this, StarlineGame.class);
        intent.putExtra("type_key", typeKey);
        intent.putExtra("type_name", typeName);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

    /**
     * super is not called, so this handler never finishes the screen; it only starts StarlineGame
     * on top of it.
     */
    @Override
    public void onBackPressed() { openStarlineGame(); }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up starts the game screen; the result of the superclass handler is still returned.
        if (item.getItemId() == android.R.id.home)
            openStarlineGame();
        return super.onOptionsItemSelected(item);
    }

    private void fetchResults() {
        // Swapping in an empty list and adapter first clears the old rows while the request is in
        // flight.
        results = new ArrayList<>();
        adapter = new ResultAdapter(ResultHistory1.this, recyclerView, (ArrayList<GameItem>) results);
        recyclerView.setAdapter(adapter);
        // The market key is appended as given; a null typeKey is written into the query as the
        // text "null".
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://backend.example/api/starline_game_name.php?market=" + typeKey, new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                recyclerView.setVisibility(View.VISIBLE);
                // A row missing any key read below throws JSONException; that row is skipped and
                // the loop goes on to the next one.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject gameObject = response.getJSONObject(i);
                        String id = gameObject.getString("id");
                        String type = typeName;
                        String market = gameObject.getString("market");
                        // The text "null" in any case counts as no time and becomes empty.
                        String openTime = gameObject.getString("name1");
                        if (openTime == null || openTime.equalsIgnoreCase("null"))
                            openTime = "";
                        // A non-empty time gets seconds appended, so "10:30" becomes "10:30:00".
                        if (!openTime.isEmpty())
                            openTime = openTime + ":00";
                        String first = gameObject.getString("open_pana");
                        String second = gameObject.getString("open_digit");
                        // Stars stand in for missing pana and digit values
                        if ((first.isEmpty() && second.isEmpty()) || (first.equalsIgnoreCase("null") && second.equalsIgnoreCase("null")))
                            first = "***-*";
                        else {
                            // Worked cases: pana "123" with digit "6" gives "123-6"; pana "null"
                            // with digit "4" gives "***-4"; pana empty with digit "null" gives
                            // "***-*".
                            if (first.equalsIgnoreCase("null") || first.isEmpty())
                                first = "***";
                            if (second == null || second.equalsIgnoreCase("null") || second.isEmpty())
                                second = "*";
                            first = first + "-" + second;
                        }
                        String firstForceClose = gameObject.getString("force_close");
                        String date = gameObject.getString("game_date");
                        // Every row takes its type from typeName, not from the response.
                        results.add(new GameItem(id, type, market, openTime, first, firstForceClose, date));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                recyclerView.setVisibility(View.VISIBLE);
                // A new adapter over the filled list replaces the empty one set before the
                // request.
                adapter = new ResultAdapter(ResultHistory1.this, recyclerView, (ArrayList<GameItem>) results);
                recyclerView.setAdapter(adapter);
                swipeRefresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                // The list is hidden on failure; the next successful response makes it visible
                // again.
                recyclerView.setVisibility(View.GONE);
                // No toast is shown once the screen is closing or gone.
                if (isFinishing() || isDestroyed())
                    return;
                Toast.makeText(ResultHistory1.this, "No Data Found.", Toast.LENGTH_SHORT).show();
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
        if (queue == null) queue = Volley.newRequestQueue(ResultHistory1.this);
        queue.cancelAll(this);
        jsonArrayRequest.setTag(this);
        queue.add(jsonArrayRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate, so the helper already holds the application context while
        // the activity is created.
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_layout);
        if (getIntent().getExtras() != null) {
            // If extras exist but a key is missing, getStringExtra gives null and the title reads
            // "null Result History".
            typeKey = getIntent().getStringExtra("type_key");
            typeName = getIntent().getStringExtra("type_name");
        }
        getSupportActionBar().setTitle(typeName + " Result History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        results = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        // A pull while offline only stops the spinner and leaves the current rows in place.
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
            // The first load runs from the view's message queue, checking connectivity again at
            // that point before showing the spinner and fetching.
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
