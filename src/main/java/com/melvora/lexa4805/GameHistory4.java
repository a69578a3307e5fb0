/*
 * Lists one user's bid records for one game, with an optional date filter chosen from a picker
 * opened by the date text or a floating button. onCreate takes the game id and title from the
 * intent and the user id from shared preferences, sets up the controls and, if online, triggers
 * the first load. fetchHistory clears the list, requests a JSON array through a lazily created
 * Volley queue and, on success, rebuilds a titled adapter from the parsed rows. Each request is
 * tagged with the activity so that starting a new load cancels the previous one.
 */
package com.melvora.lexa4805;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.naya.devamapp.R;

import app.chart.JsonArrayRequest;
import app.chart.NetworkUtil;
import app.chart.SessionHelper;

import app.bid.Record;
import app.bid.TitledRecordAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHistory4 extends AppCompatActivity {

    /**
     * Current rows; fetchHistory starts a fresh list for every load, and the response listener
     * fills whichever list is current at that moment.
     */
    List<Record> historyItems = new ArrayList<>();
    TitledRecordAdapter adapter;
    TextView dateText, emptyText;
    /**
     * Set by the network check in onCreate and on every pull-to-refresh.
     */
    boolean online;
    /**
     * Taken from the "uId" preference in onCreate; stays an empty string if nothing is stored.
     */
    String userId;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout refreshLayout;
    LinearLayout filterLayout;
    /**
     * Replaced by the "gameId" and "gameTitle" extras whenever the intent has any extras at all.
     */
    String gameId = "";
    String gameTitle = "";
    /**
     * Built on the first fetch and reused, so a later fetch can cancel requests still queued from
     * an earlier one.
     */
    RequestQueue queue;
    /**
     * Starts the screen named in the "from" extra, falling back to a fixed default class, and
     * forwards that name as "from"; when the class cannot be found the activity finishes instead.
     */
    private void goBack() {

        String clsName = "com.predcthelper.libraapphelper.libra2103.DataHome";
        if (getIntent().getExtras() != null)
            if (getIntent().getExtras().containsKey("from"))
                clsName = getIntent().getStringExtra("from");
        try {
            Class<?> cls = Class.forName(clsName);
            Intent in = new Intent(GameHistory4.this, cls);
            in.putExtra("from", clsName);
            startActivity(in);
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        } catch (ClassNotFoundException e) {

            finish();
        }

    }
    /**
     * Shows an empty list straight away through a new adapter, then requests this user's rows for
     * the given date and game. Success and error both stop the spinner; after an error the list
     * remains empty.
     */
    private void fetchHistory(String uId, String date, String gId) {
        historyItems=new ArrayList<>();
        adapter=new TitledRecordAdapter(GameHistory4.this,(ArrayList<Record>) historyItems);
        recyclerView.setAdapter(adapter);
        // The user id comes first in this query; an empty date sends the date parameter with no
        // value.
        String url = "https://games.example/api/game_gd.php?type=view&u_id=" +
                uId+"&date="+date+"&g_id="+gId;

        Request<JSONArray> post = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {

                        // Rows are parsed one at a time; a JSONException from a missing key skips
                        // that row only, and the loop continues.
                        for (int index = 0; index < response.length(); ++index) {
                            try {
                                JSONObject obj = response.getJSONObject(index);

                                String id = obj.getString("id");
                                String fromTime = obj.getString("from_time");
                                String toTime = obj.getString("to_time");
                                String gameNm = obj.getString("game_name");
                                String subGame = obj.getString("sub_game");
                                // The digits text is read from the "digits" key of this response.
                                String digitsView = obj.getString("digits");
                                String points = obj.getString("points");
                                String pointsPerPrice = obj.getString("point_per_price");
                                String totalAmt = obj.getString("total_amt");
                                // without a usable total, compute it from points and price
                                if(totalAmt==null||totalAmt.equalsIgnoreCase("null")||totalAmt.equalsIgnoreCase("0")||totalAmt.isEmpty()){
                                    double p=0,r=0;
                                    try {
                                        p=Double.parseDouble(points);
                                    }catch (NumberFormatException e){}
                                    try {
                                        r=Double.parseDouble(pointsPerPrice);
                                    }catch (NumberFormatException e){}
                                    totalAmt=p*r+"";
                                }
                                // Only a JSON null becomes "0"; an empty string or other text
                                // passes through unchanged.
                                String winAmount = obj.getString("Winamt");
                                if (winAmount == null || winAmount.equalsIgnoreCase("null"))
                                    winAmount = "0";
                                String declare = obj.getString("declare");
                                if (declare == null || declare.equalsIgnoreCase("null"))
                                    declare = "0";
                                // Leaves the flag as exactly "1" or "0"; any value other than "1",
                                // for example "2", is stored as "0".
                                if (declare.equalsIgnoreCase("1")) {
                                    declare = "1";
                                } else
                                    declare = "0";
                                // The record's order id is always empty, as the response carries
                                // none.
                                String orderId = "";
                                String datetime = obj.getString("date_time");

                                historyItems.add(new Record(id, fromTime, toTime, gameNm, subGame, orderId,
                                        digitsView, points, pointsPerPrice, totalAmt, winAmount, declare, datetime));


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // Setting a new adapter over the filled list draws all parsed rows at
                        // once.
                        adapter=new TitledRecordAdapter(GameHistory4.this,(ArrayList<Record>) historyItems);
                        recyclerView.setAdapter(adapter);
                        refreshLayout.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        refreshLayout.setRefreshing(false);

                    }
                });
        // The timeout is in milliseconds, giving 50 seconds per attempt; because retry rethrows,
        // no second attempt is made and the error listener runs.
        post.setRetryPolicy(new RetryPolicy() {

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
        if (queue == null) queue = Volley.newRequestQueue(GameHistory4.this);
        // an earlier fetch still pending is cancelled, so its rows are not added to this list
        queue.cancelAll(this);
        // Tagging with the activity is what the next call's cancelAll matches on.
        post.setTag(this);
        queue.add(post);

    }


    /**
     * Shows a dark picker opened at today; a chosen date is written into the view as yyyy-MM-dd
     * and triggers a reload for that date, while cancelling leaves everything as it was.
     */
    @SuppressLint("SimpleDateFormat")
    public void showDatePicker(final TextView date) {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_DARK, new DatePickerDialog.OnDateSetListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                //monthofyear start as 0
                month = month + 1;
                String d, m;
                // Two-digit padding keeps the format fixed: month index 0 and day 9 become 01 and
                // 09.
                if (dayOfMonth < 10)
                    d = "0" + dayOfMonth;
                else
                    d = "" + dayOfMonth;
                if (month < 10)
                    m = "0" + month;
                else
                    m = "" + month;
                String y = "" + year;
                String s = y + "-" + m + "-" + d;
                // Both the clear button and the filter bar are made visible so the filter can be
                // removed again.
                findViewById(R.id.clearAllBtn).setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.VISIBLE);
                date.setText(s);
                // The request uses the text just put into the view.
                fetchHistory(userId,date.getText().toString().trim(),gameId);


            }
        }, year, month, day);
        dialog.show();

    }



    @Override
    public void onBackPressed() {
        // Back opens the goBack target rather than just finishing.
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session helper receives the application context right after super.onCreate.
        SessionHelper.setAppContext(getApplicationContext());
        // FLAG_SECURE blocks screenshots and screen recording of this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_game_history);
        if (getIntent().getExtras() != null) {
            gameId = getIntent().getStringExtra("gameId");
            gameTitle = getIntent().getStringExtra("gameTitle");
        }
        // Assumes the theme supplies an action bar, since it is used without a null check.
        getSupportActionBar().setTitle(gameTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences sp = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = sp.getString("uId", "");
        emptyText = findViewById(R.id.offlineText);
        refreshLayout = findViewById(R.id.swipeRefresh);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN,
                Color.BLUE, Color.CYAN);

        dateText = findViewById(R.id.dateText);
        // With the date emptied here, the first load requests every date.
        dateText.setText("");
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(dateText);
            }
        });

        filterLayout = findViewById(R.id.filterLayout);

        // The floating button opens the same picker as tapping the date text.
        FloatingActionButton calendarFab=findViewById(R.id.calendarFab);
        calendarFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(dateText);
            }
        });
        TextView clearAllBtn=findViewById(R.id.clearAllBtn);

        clearAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the date, hides the filter bar and reloads without a date.
                dateText.setText("");
                filterLayout.setVisibility(View.GONE);
                fetchHistory(userId,"",gameId);

            }
        });

        recyclerView=findViewById(R.id.recyclerView);
        // One column makes the grid behave as a simple vertical list.
        layoutManager=new GridLayoutManager(this,1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        // A pull reloads with the date currently shown, or with none if the view is empty;
        // offline, it shows the offline text and stops the spinner immediately.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                online=NetworkUtil.isOnline(getBaseContext());
                if(online){
                    emptyText.setVisibility(View.GONE);
                    if(dateText.getText().toString().trim().isEmpty()){
                        fetchHistory(userId,"",gameId);
                    }else{
                        fetchHistory(userId,dateText.getText().toString().trim(),gameId);
                    }
                }else{
                    emptyText.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        online=NetworkUtil.isOnline(getBaseContext());
        if(online){
            emptyText.setVisibility(View.GONE);
            // Run through post so the spinner is turned on after the refresh view has been laid
            // out.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    if(dateText.getText().toString().trim().isEmpty()){
                        fetchHistory(userId,"",gameId);
                    }else{
                        fetchHistory(userId,dateText.getText().toString().trim(),gameId);
                    }
                }
            });
        }else{
            // Offline at launch nothing is requested; pulling to refresh once back online loads
            // the list.
            emptyText.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        }

    }



    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow also calls goBack, and the item then still goes to the superclass.
        if (item.getItemId() == android.R.id.home)
            goBack();
        return super.onOptionsItemSelected(item);
    }
}
