/*
 * Shows a list fetched as a JSON array from the address given by listUrl, each entry displayed as
 * its title and description on two lines. onCreate loads once if the device is online and wires
 * pull-to-refresh to reload. Each success replaces the list and the adapter, and each failure only
 * stops the spinner. Subclasses such as NoticeBorad change only the address and the action-bar
 * title. Back and the up button both go through goBack, which opens the screen named by the caller
 * and then finishes this one.
 */
package com.melvora.lexa4804;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import com.naya.devamapp.R;

import app.chart.JsonArrayRequest;
import app.chart.NetworkUtil;
import app.chart.SessionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the notifications, one row of title and text each; pull-to-refresh reloads them.
 */
public class Notification extends AppCompatActivity {

    ListView listView;
    SwipeRefreshLayout swipeRefresh;
    TextView offlineText;
    List<String> notifications = new ArrayList<>();

    private void goBack() {
        // Opens the activity whose class name arrives in the "from" extra, or the dashboard when
        // there is none, then finishes this screen. A name that does not resolve to a class is
        // only logged, and the screen still closes.
        String clsName = "com.melvora.lexa4804.Dashboard";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("from"))
            clsName = getIntent().getStringExtra("from");
        try {
            startActivity(new Intent(Notification.this, Class.forName(clsName)));
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onBackPressed() { goBack(); }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            goBack();
        // Up still falls through to the superclass after goBack has already finished this screen.
        return super.onOptionsItemSelected(item);
    }

    /** The address of the list this screen shows, and its title. */
    protected String listUrl() {
        return "http://backend.example/api/notification.php";
    }

    protected String listTitle() {
        return getString(R.string.notifications);
    }

    private void loadNotifications() {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(listUrl(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // A fresh list is built on each response, so a refresh replaces the rows instead
                // of appending to them.
                notifications = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        notifications.add(object.getString("title") + "\n" + object.getString("description"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listView.setAdapter(new ArrayAdapter<>(Notification.this, android.R.layout.simple_list_item_1, notifications));
                swipeRefresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                // The spinner is stopped first, and the toast is skipped when the screen is
                // already closing.
                if (isFinishing() || isDestroyed())
                    return;
                Toast.makeText(Notification.this, "No Data Found.", Toast.LENGTH_SHORT).show();
            }
        });

        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Each attempt waits up to 50,000 ms, that is, 50 seconds.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) { }
        });

        Volley.newRequestQueue(Notification.this).add(jsonArrayRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        getSupportActionBar().setTitle(listTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        offlineText = findViewById(R.id.offlineText);
        listView = findViewById(R.id.listView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An offline refresh only shows the notice and stops the spinner, leaving the
                // previous rows in place.
                if (!NetworkUtil.isOnline(getBaseContext())) {
                    offlineText.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                } else {
                    offlineText.setVisibility(View.GONE);
                    loadNotifications();
                }
            }
        });

        if (!NetworkUtil.isOnline(getBaseContext())) {
            offlineText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        } else {
            offlineText.setVisibility(View.GONE);
            // Posted so the spinner shows once layout has run, since setting it directly in
            // onCreate may not display it.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    loadNotifications();
                }
            });
        }
    }
}
