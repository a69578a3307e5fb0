/*
 * Shows today's roulette slots in a list and, above it, the most recent declared number. onCreate
 * wires the views, then either shows the offline notice or posts a first loadSlots.
 * Pull-to-refresh repeats the same online check before calling loadSlots again. loadSlots clears
 * the slots list and adapter, fills a fresh list from the server's JSON array and sets wheelNumber
 * from it. Back and the Up arrow both go through openDashboard, which closes this screen and opens
 * Dashboard.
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

import com.melvora.lexa4805.ResultHistory2;

import com.naya.devamapp.R;

import app.chart.JsonArrayRequest;
import app.chart.NetworkUtil;
import app.chart.SessionHelper;

import app.games.GameItem;
import app.games.ScheduleAdapter2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists today's roulette slots and shows the last declared number on the wheel; a button opens the
 * roulette result history.
 */
public class RouletteWheel extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    TextView offlineText, wheelNumber, resultButton;
    /**
     * Replaced with a new list on every load. The adapter built in loadSlots holds that list, so
     * rows added in onResponse belong to the current load only.
     */
    List<GameItem> slots = new ArrayList<>();
    ScheduleAdapter2 adapter;

    /**
     * Finishes before starting Dashboard, so this screen is not left on the back stack. The
     * back-slide animation applies to that transition.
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
        // Dashboard is opened for the Up arrow, yet the super call's result is still returned, so
        // this method does not itself report the item as handled.
        if (item.getItemId() == android.R.id.home)
            openDashboard();
        return super.onOptionsItemSelected(item);
    }

    private void loadSlots() {
        // Today's date by the device clock, in the yyyy-MM-dd pattern sent as the declared
        // parameter.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // An empty list and adapter are installed before the request, so rows from an earlier load
        // disappear while the new one is pending.
        slots = new ArrayList<>();
        adapter = new ScheduleAdapter2(RouletteWheel.this, recyclerView, slots);
        recyclerView.setAdapter(adapter);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://backend.example/api/roulette_game.php?declared=" + date, new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                recyclerView.setVisibility(View.VISIBLE);
                // Ends as the declare of the last row that has one: declares "", "17", "" give
                // "17". When no row has one, the wheel shows no_number.
                String lastNumber = "";
                // A row missing any of the read keys throws before it is added. It is skipped
                // whole and does not update lastNumber either, since close is read before that
                // update.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject gameObject = response.getJSONObject(i);
                        String id = gameObject.getString("id");
                        String fromTime = gameObject.getString("from_time");
                        // A JSON null comes back from getString as the text "null". It is turned
                        // into an empty string here and for to_time and declare, while close is
                        // passed on as read.
                        if (fromTime == null || fromTime.equalsIgnoreCase("null"))
                            fromTime = "";
                        String toTime = gameObject.getString("to_time");
                        if (toTime == null || toTime.equalsIgnoreCase("null"))
                            toTime = "";
                        String declare = gameObject.getString("declare");
                        if (declare == null || declare.equalsIgnoreCase("null"))
                            declare = "";
                        String close = gameObject.getString("close");
                        // The last row with a number, in the server's order, is the latest draw
                        if (!declare.isEmpty())
                            lastNumber = declare;
                        slots.add(new GameItem(id, fromTime, toTime, declare, close));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                wheelNumber.setText(lastNumber.isEmpty() ? getString(R.string.no_number) : lastNumber);
                // A new adapter is built over the filled list instead of notifying the one set
                // before the request.
                adapter = new ScheduleAdapter2(RouletteWheel.this, recyclerView, slots);
                recyclerView.setAdapter(adapter);
                swipeRefresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner is stopped and the list hidden even when the activity is closing.
                // Only the toast is skipped then, since it needs a live activity.
                swipeRefresh.setRefreshing(false);
                recyclerView.setVisibility(View.GONE);
                if (isFinishing() || isDestroyed())
                    return;
                Toast.makeText(RouletteWheel.this, "No Data Found.", Toast.LENGTH_SHORT).show();
            }
        });

        // Volley reads getCurrentTimeout from this policy as the per-attempt timeout in
        // milliseconds.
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

        // Each load creates a new Volley request queue for this single request.
        Volley.newRequestQueue(RouletteWheel.this).add(jsonArrayRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Gives SessionHelper the application context before super.onCreate, ahead of any request
        // this screen sends.
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roulette_wheel);
        getSupportActionBar().setTitle(getString(R.string.roulette));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        offlineText = findViewById(R.id.offlineText);
        wheelNumber = findViewById(R.id.wheelNumber);
        // Shown until a successful load sets the latest number.
        wheelNumber.setText(getString(R.string.no_number));
        resultButton = findViewById(R.id.resultButton);
        // The history screen opens on top; this screen is not finished.
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RouletteWheel.this, ResultHistory2.class);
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
                // When offline, the spinner started by the swipe is stopped and no request is
                // sent.
                if (!NetworkUtil.isOnline(getBaseContext())) {
                    offlineText.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                } else {
                    offlineText.setVisibility(View.GONE);
                    loadSlots();
                }
            }
        });

        if (!NetworkUtil.isOnline(getBaseContext())) {
            offlineText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        } else {
            offlineText.setVisibility(View.GONE);
            // Posted so setRefreshing(true) runs once the view is attached and the spinner
            // actually shows. loadSlots's callbacks stop it.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    loadSlots();
                }
            });
        }
    }
}
