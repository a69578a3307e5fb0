/*
 * Main list screen: it subscribes to a push topic, sets up the toolbar, pull-to-refresh and a
 * vertical RecyclerView, then loads games when the device is online. loadGames swaps in an empty
 * list and adapter and requests a JSON array. It turns each element into a GameItem with a masked
 * result string, then installs a fresh adapter over the filled list. Startup and pull-to-refresh
 * run the same online check, and both end in loadGames. The options menu shares the app, opens its
 * store page, or logs out by clearing three preference files before exiting.
 */
package com.melvora.lexa4811;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chart.JsonArrayRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melvora.lexa4801.ExitActivity;
import com.melvora.lexa4804.Dashboard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.naya.devamapp.R;

import app.chart.NetworkUtil;

import app.games.ChartListAdapter;
import app.games.GameItem;

public class DefaultApp extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Shown in place of loading when NetworkUtil reports no connection.
     */
    TextView offlineText;
    /**
     * Result of the latest connectivity check, rewritten at startup and on every refresh.
     */
    boolean isOnline;
    SwipeRefreshLayout refreshLayout;
    ChartListAdapter gameAdapter;
    /**
     * List held by the current adapter; loadGames replaces it with a new instance rather than
     * clearing it.
     */
    List<GameItem> games = new ArrayList<>();
    RecyclerView.LayoutManager layoutManager;
    RecyclerView gameList;

    /**
     * Hides the empty text and the list, and attaches an empty adapter before the request, so old
     * rows disappear while it runs.
     */
    private void loadGames() {
        TextView emptyGamesText = findViewById(R.id.emptyGamesText);
        emptyGamesText.setVisibility(View.GONE);
        gameList.setVisibility(View.GONE);
        games = new ArrayList<GameItem>();
        // Create a new adapter (empty at first)
        gameAdapter = new ChartListAdapter(this, gameList, games);
        gameList.setAdapter(gameAdapter);

        final Request<JSONArray> request = new JsonArrayRequest("https://games-api.example/api/game_name.php",new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                gameList.setVisibility(View.VISIBLE);
                // An element with a missing key throws JSONException and is skipped, so games can
                // hold fewer items than the response.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject result = response.getJSONObject(i);
                        String gId = result.getString("id");
                        String gName = result.getString("name1");
                        String gDays = "";
                        String gOpeningTime = result.getString("from_time");
                        String gClosingTime = result.getString("to_time");
                        // A null or "null" time becomes empty, so the item gets no time text.
                        if(gOpeningTime == null || gOpeningTime.equalsIgnoreCase("null")){
                            gOpeningTime = "";
                        }
                        if(gClosingTime == null || gClosingTime.equalsIgnoreCase("null")){
                            gClosingTime = "";
                        }
                        String gOpenPana = result.getString("open_pana");
                        String gOpenDigit = result.getString("open_digit");
                        String gCloseDigit = result.getString("close_digit");
                        String gCLosePana = result.getString("close_pana");
                        // Result string in the form open pana-open digit close digit-close pana,
                        // with * for each unknown place. For example, "123", "6", "4", "455" give
                        // "123-64-455", and "123", "6" with both close values empty give
                        // "123-6*-***".
                        String gChart = "";
                        // Whatever this sets, the else branch below overwrites it. All-empty input
                        // still comes out "***-**-***" there: the close values are empty, the open
                        // pana becomes "***" and the open digit "*".
                        if(gOpenPana.isEmpty() && gOpenDigit.isEmpty() && gCloseDigit.isEmpty() && gCLosePana.isEmpty()){
                            gChart = "***-**-***";
                        }
                        // Only the all-"null" case is caught here. A mix of "null" and empty
                        // values falls to the else branch, which treats both the same.
                        if(gOpenPana.equalsIgnoreCase("null") && gOpenDigit.equalsIgnoreCase("null") && gCloseDigit.equalsIgnoreCase("null") && gCLosePana.equalsIgnoreCase("null")){
                            gChart = "***-**-***";
                        }else{
                            // Both close values empty means only the open half is known, so the
                            // close digit and close pana print as stars.
                            if(gCloseDigit.isEmpty() && gCLosePana.isEmpty()){
                                if(gOpenPana.equalsIgnoreCase("null") || gOpenPana.isEmpty()){
                                    gOpenPana = "***";
                                }
                                if(gOpenDigit == null || gOpenDigit.equalsIgnoreCase("null") || gOpenDigit.isEmpty()){
                                    gOpenDigit = "*";
                                }
                                gChart = gOpenPana+"-"+gOpenDigit+"*-***";
                            }else{
                                if(gOpenPana.equalsIgnoreCase("null") || gOpenPana.isEmpty()){
                                    gOpenPana = "***";
                                }
                                if(gOpenDigit == null || gOpenDigit.equalsIgnoreCase("null") || gOpenDigit.isEmpty()){
                                    gOpenDigit = "*";
                                }
                                if(gCloseDigit.equalsIgnoreCase("null") || gCloseDigit.isEmpty()){
                                    gCloseDigit = "*";
                                }
                                if(gCLosePana == null || gCLosePana.equalsIgnoreCase("null") || gCLosePana.isEmpty()){
                                    gCLosePana = "***";
                                }
                                gChart = gOpenPana+"-"+gOpenDigit+gCloseDigit+"-"+gCLosePana;
                            }
                        }
                        // force_close and game_date go to the item as received, with no null
                        // handling.
                        String gForceClose = result.getString("force_close");
                        String gDate = result.getString("game_date");

                        // gDays is always the empty string here.
                        games.add(new GameItem(gId, gName, gDays, gOpeningTime, gClosingTime, gChart, gForceClose, gDate));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter is built over the filled list instead of notifying the one set at
                // the start.
                gameList.setVisibility(View.VISIBLE);
                // Create a new adapter (with all games)
                gameAdapter = new ChartListAdapter(DefaultApp.this, gameList, games);
                // Set the adapter to the new game list
                gameList.setAdapter(gameAdapter);

                refreshLayout.setRefreshing(false);
                // Shown only when the load gave no games.
                emptyGamesText.setVisibility(games.isEmpty() ? View.VISIBLE : View.GONE);
            }
        },
        new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list is hidden and the empty text stays hidden from the reset, so
                // neither is visible.
                refreshLayout.setRefreshing(false);
                gameList.setVisibility(View.GONE);
            }
        });
        // Both overridden getters return 50000, and retry throws the error at once, so a failed
        // request is not retried and reaches the error listener.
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
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        // Each load builds a new request queue.
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    public void onBackPressed() {
        // Starts Dashboard without finishing, so this screen stays on the back stack beneath it.
        startActivity(new Intent(getBaseContext(), Dashboard.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home);

        String topic = "realmatka";
        // Subscribes this install to a fixed push topic each time the screen is created.
        FirebaseMessaging.getInstance().subscribeToTopic(topic);

        // Initialize Navigation Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The saved full name comes from the session preferences that logout clears. The welcome
        // text is filled only when a name exists, and the view is hidden either way.
        SharedPreferences sessionPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        final String uFullName = sessionPreferences.getString("uFullName", "");
        TextView welcomeText = findViewById(R.id.welcomeText);
        boolean uFullNameEmpty = uFullName.isEmpty();
        welcomeText.setVisibility(View.GONE);
        if(!uFullNameEmpty) {
            welcomeText.setText("Dear " + uFullName + ", Welcome to " + getString(R.string.app_name) + " family.");
        }

        DrawerLayout navigationDrawer = findViewById(R.id.drawerLayout);
        NavigationView navigationView = findViewById(R.id.navigationView);

        // Initialize Declared Variable
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        offlineText = findViewById(R.id.offlineText);
        games = new ArrayList<GameItem>();
        gameList = findViewById(R.id.gameList);

        // Configure the RecyclerView
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        gameList.setLayoutManager(layoutManager);
        gameList.setNestedScrollingEnabled(true);

        // Every refresh re-checks connectivity. The spinner is stopped right away, and loadGames
        // shows progress only by hiding and then showing the list.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isOnline = NetworkUtil.isOnline(getBaseContext());
                if(!isOnline){
                    offlineText.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                }else {
                    refreshLayout.setRefreshing(false);
                    offlineText.setVisibility(View.GONE);
                    loadGames();
                }
            }
        });

        isOnline = NetworkUtil.isOnline(getBaseContext());
        if(!isOnline){
            offlineText.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        }else {
            refreshLayout.setRefreshing(false);
            offlineText.setVisibility(View.GONE);
            // post runs loadGames from the message queue after onCreate returns, not inside it.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    loadGames();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.shareItem){
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // Shares a store link built from this package name.
            share.putExtra(Intent.EXTRA_TEXT, "Recommend you this application :\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(share, "Sharing via"));
        }

        if(item.getItemId() == R.id.playStoreItem){
            // Tries the market: scheme first. If no app handles it, ActivityNotFoundException
            // falls back to the web store page.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }

        if(item.getItemId() == R.id.logoutItem){
            AlertDialog.Builder alert = new AlertDialog.Builder(DefaultApp.this, R.style.AppCompatAlertDialogStyle);
            // Not cancelable, so the dialog closes only through Yes or No.
            alert.setCancelable(false);
            alert.setMessage("Are you sure you want to logout?");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Clears the session, organisation and second organisation preference files in
                    // turn. apply writes each one asynchronously before
                    // ExitActivity.exitApplication is called.
                    SharedPreferences sessionPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
                    SharedPreferences.Editor sessionEditor = sessionPreferences.edit();
                    sessionEditor.clear();
                    sessionEditor.apply();

                    SharedPreferences orgPreferences = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
                    SharedPreferences.Editor orgEditor = orgPreferences.edit();
                    orgEditor.clear();
                    orgEditor.apply();

                    SharedPreferences bombayOrgPreferences = getSharedPreferences("bombayOrgDetails", Context.MODE_PRIVATE);
                    SharedPreferences.Editor bombayOrgEditor = bombayOrgPreferences.edit();
                    bombayOrgEditor.clear();
                    bombayOrgEditor.apply();

                    ExitActivity.exitApplication(DefaultApp.this);
                }
            });
            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }
        // Every item, handled or not, is still passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}
