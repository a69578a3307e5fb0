/*
 * Lists the starline games of one market and opens that market's result history on request.
 * onCreate reads the market key and name from the intent, wires the list and pull-to-refresh, and
 * starts the first loadGames when online. loadGames rebuilds the games list from the server's JSON
 * array. It turns each row's time and open pana/digit into display strings before wrapping the row
 * in a GameItem. Back and Up both leave through openDashboard.
 */
package com.melvora.lexa4804;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import com.melvora.lexa4805.ResultHistory1;

import com.naya.devamapp.R;

import app.chart.JsonArrayRequest;
import app.chart.NetworkUtil;
import app.chart.SessionHelper;

import app.games.GameItem;
import app.games.GameListAdapter3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the starline games of the market passed in as "type_key" (default "1"), titled with
 * "type_name"; a button opens that market's result history.
 */
public class StarlineGame extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    TextView offlineText, resultButton;
    /**
     * Replaced with a new list on each load, so the adapter only ever holds the current load's
     * rows.
     */
    List<GameItem> games = new ArrayList<>();
    GameListAdapter3 adapter;
    /**
     * typeKey selects the market in the request and is passed on to the history screen. typeName
     * labels every GameItem and the title.
     */
    String typeKey = "1", typeName = "";

    /**
     * Finishes first so this screen is dropped from the back stack, then opens Dashboard with the
     * back-slide animation.
     */
    private void openDashboard() {
        finish();
        Intent intent = new Intent(getBaseContext(), Dashboard.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    public void onBackPressed() { openDashboard(); }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The super result is still returned after Dashboard is opened for the Up arrow.
        if (item.getItemId() == android.R.id.home)
            openDashboard();
        return super.onOptionsItemSelected(item);
    }

    private void loadGames() {
        // The empty adapter clears rows from an earlier load while the request is pending.
        games = new ArrayList<>();
        adapter = new GameListAdapter3(StarlineGame.this, recyclerView, games);
        recyclerView.setAdapter(adapter);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://backend.example/api/starline_game_name.php?market=" + typeKey, new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                recyclerView.setVisibility(View.VISIBLE);
                // A row missing any read key throws and is skipped. The rest of the array is still
                // read.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject gameObject = response.getJSONObject(i);
                        String id = gameObject.getString("id");
                        String market = gameObject.getString("market");
                        // "name1" holds the game time as "HH:mm", read as in ResultHistory1
                        String time = gameObject.getString("name1");
                        if (time == null || time.equalsIgnoreCase("null"))
                            time = "";
                        // Seconds are appended, so "14:30" becomes "14:30:00". An absent or "null"
                        // time stays empty.
                        if (!time.isEmpty())
                            time = time + ":00";
                        String first = gameObject.getString("open_pana");
                        String second = gameObject.getString("open_digit");
                        // Masks missing parts. When both are empty or both are "null", the result
                        // is "***-*". Otherwise a missing pana becomes "***" and a missing digit
                        // "*". So pana "123" with digit "null" gives "123-*", and pana "" with
                        // digit "5" gives "***-5".
                        if ((first.isEmpty() && second.isEmpty()) || (first.equalsIgnoreCase("null") && second.equalsIgnoreCase("null")))
                            first = "***-*";
                        else {
                            if (first.equalsIgnoreCase("null") || first.isEmpty())
                                first = "***";
                            if (second == null || second.equalsIgnoreCase("null") || second.isEmpty())
                                second = "*";
                            first = first + "-" + second;
                        }
                        // force_close and game_date are passed on as read, including a literal
                        // "null".
                        String forceClose = gameObject.getString("force_close");
                        String date = gameObject.getString("game_date");
                        // typeName comes from the intent, so it is the same for every row.
                        games.add(new GameItem(id, typeName, market, time, first, forceClose, date));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A fresh adapter over the filled list replaces the empty one set at the start of
                // the load.
                adapter = new GameListAdapter3(StarlineGame.this, recyclerView, games);
                recyclerView.setAdapter(adapter);
                swipeRefresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner and the list are reset even when the activity is closing. Only the
                // toast is skipped then.
                swipeRefresh.setRefreshing(false);
                recyclerView.setVisibility(View.GONE);
                if (isFinishing() || isDestroyed())
                    return;
                Toast.makeText(StarlineGame.this, "No Data Found.", Toast.LENGTH_SHORT).show();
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
            public void retry(VolleyError error) { }
        });

        // Each load creates a new Volley request queue for its one request.
        Volley.newRequestQueue(StarlineGame.this).add(jsonArrayRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starline_game);
        // GameType2 comes back without extras, so the market falls back to "1"
        if (getIntent().getStringExtra("type_key") != null)
            typeKey = getIntent().getStringExtra("type_key");
        if (getIntent().getStringExtra("type_name") != null)
            typeName = getIntent().getStringExtra("type_name");
        // Without a market name, the generic starline title is used.
        getSupportActionBar().setTitle(typeName.isEmpty() ? getString(R.string.starline) : typeName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        offlineText = findViewById(R.id.offlineText);
        resultButton = findViewById(R.id.resultButton);
        // Passes the same market key and name, so the history opens on this market.
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StarlineGame.this, ResultHistory1.class);
                intent.putExtra("type_key", typeKey);
                intent.putExtra("type_name", typeName);
                startActivity(intent);
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the swipe's spinner is stopped and nothing is requested.
                if (!NetworkUtil.isOnline(getBaseContext())) {
                    offlineText.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                } else {
                    offlineText.setVisibility(View.GONE);
                    loadGames();
                }
            }
        });

        if (!NetworkUtil.isOnline(getBaseContext())) {
            offlineText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        } else {
            offlineText.setVisibility(View.GONE);
            // Posted so the spinner shows once the view is attached. The request's callbacks stop
            // it.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    loadGames();
                }
            });
        }
    }
}
