/*
 * Shows the user's chat messages in a list and sends new ones to chat.php. onCreate reads the user
 * id, wires the send button and pull-to-refresh, and starts the first load if online. loadMessages
 * fetches the thread by GET and replaces the list. sendMessage posts one message and, on any
 * reply, clears the input and calls loadMessages. Connectivity is checked before each user action,
 * and being offline is shown through offlineText.
 */
package com.melvora.lexa4807;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.naya.devamapp.R;

import app.chart.JsonArrayRequest;
import app.chart.NetworkUtil;
import app.chart.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's chat with the admin: lists the messages and sends a new one, then reloads the list.
 */
public class ChatPage extends AppCompatActivity {

    ListView listView;
    SwipeRefreshLayout swipeRefresh;
    TextView offlineText;
    EditText messageInput;
    Button sendButton;
    /**
     * Replaced, not cleared, on every successful load; each load gives the list a new adapter over
     * the new list.
     */
    List<String> messages = new ArrayList<>();
    String userId = "";

    /**
     * Starts the screen named by the "from" extra, or the Dashboard class name by default, with
     * the slide-back animation, then always finishes. If the class can't be found the error is
     * logged and the activity still closes.
     */
    private void goBack() {
        String clsName = "com.melvora.lexa4804.Dashboard";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("from"))
            clsName = getIntent().getStringExtra("from");
        try {
            startActivity(new Intent(ChatPage.this, Class.forName(clsName)));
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
        // After goBack the event still goes to the superclass, so other items get the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the thread by GET with u_id appended to the query string as is. Each element's
     * message is collected in response order. An element without it is logged and skipped, so one
     * bad entry does not empty the list.
     */
    private void loadMessages() {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://backend.example/api/chat.php?type=view&u_id=" + userId, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                messages = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        messages.add(object.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listView.setAdapter(new ArrayAdapter<>(ChatPage.this, android.R.layout.simple_list_item_1, messages));
                // The spinner is stopped on success and on error, so every refresh ends.
                swipeRefresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                // No toast once the activity is going away, since the reply may arrive after the
                // user has left.
                if (isFinishing() || isDestroyed())
                    return;
                Toast.makeText(ChatPage.this, "No Data Found.", Toast.LENGTH_SHORT).show();
            }
        });

        // Same policy as the send request: 50000 ms per attempt, and retry leaves the error
        // unthrown.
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

        Volley.newRequestQueue(ChatPage.this).add(jsonArrayRequest);
    }

    /**
     * Posts type=send, u_id and the message with SessionHelper's auth headers. The reply body is
     * not read: any reply clears the input and reloads the thread. A network error leaves the text
     * in place so it can be sent again.
     */
    private void sendMessage(final String message) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://backend.example/api/chat.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                messageInput.setText("");
                loadMessages();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "send");
                params.put("u_id", userId);
                params.put("message", message);
                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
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
        Volley.newRequestQueue(ChatPage.this).add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and before any request is queued.
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_page);
        getSupportActionBar().setTitle(getString(R.string.chat));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences sp = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = sp.getString("uId", "");

        offlineText = findViewById(R.id.offlineText);
        listView = findViewById(R.id.listView);
        messageInput = findViewById(R.id.messageInput);
        sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A message that is empty after trimming is dropped silently. When offline, the
                // text stays in the box and offlineText is shown instead.
                String message = messageInput.getText().toString().trim();
                if (message.isEmpty())
                    return;
                if (!NetworkUtil.isOnline(getBaseContext())) {
                    offlineText.setVisibility(View.VISIBLE);
                    return;
                }
                offlineText.setVisibility(View.GONE);
                sendMessage(message);
            }
        });

        // Bound after the send listener but before any load, which is needed because the callbacks
        // of loadMessages stop this layout's spinner.
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while offline shows offlineText and stops the spinner at once, since no
                // request will end it.
                if (!NetworkUtil.isOnline(getBaseContext())) {
                    offlineText.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                } else {
                    offlineText.setVisibility(View.GONE);
                    loadMessages();
                }
            }
        });

        if (!NetworkUtil.isOnline(getBaseContext())) {
            offlineText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        } else {
            offlineText.setVisibility(View.GONE);
            // The spinner is turned on from a posted Runnable, so it runs after the view is
            // attached, and the load starts with it.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    loadMessages();
                }
            });
        }
    }
}
