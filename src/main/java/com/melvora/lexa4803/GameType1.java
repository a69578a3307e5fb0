/*
 * Shows the bet types for one game as a two-column grid inside a pull-to-refresh layout. onCreate
 * copies the game's id, title, market and open and close times from the launching Intent into
 * fields, and shows the times and the title. If the network check passes, loadBets builds seven
 * BetType entries. Each entry carries those five fields plus a code, a label and a drawable, and
 * the list goes to a BetTypeAdapter. If the check fails, a status text is shown and a pull gesture
 * retries the check. Back and the toolbar up arrow both open Dashboard.
 */
package com.melvora.lexa4803;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvora.lexa4804.Dashboard;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.naya.devamapp.R;

import app.chart.NetworkUtil;
import app.chart.SessionHelper;

import x5.BetType;
import x5.BetTypeAdapter;

public class GameType1 extends AppCompatActivity {
    RecyclerView recycler;
    /**
     * Each loadBets call replaces this list with a new one rather than appending, so repeated
     * loads never duplicate entries.
     */
    List<BetType> bets = new ArrayList<>();
    BetTypeAdapter adapter;
    GridLayoutManager layoutManager;
    /**
     * These stay "" when the launching Intent has no extras, and every BetType built by loadBets
     * gets a copy of all five.
     */
    String gameId = "",gameTitle = "",gameMarket = "",gameOpen = "",gameClose = "";
    SwipeRefreshLayout swipeRefresh;
    TextView statusText;
    /**
     * Holds the result of the latest NetworkUtil.isOnline check; onCreate and every refresh
     * overwrite it.
     */
    boolean connected;

    /**
     * Builds the list synchronously with no network call, attaches a fresh adapter and stops the
     * spinner. It needs swipeRefresh, recycler and layoutManager, which onCreate assigns before
     * any call can happen.
     */
    private void loadBets() {
        // A disabled SwipeRefreshLayout ignores the pull gesture, so once the list has loaded
        // onRefresh can no longer fire. Only a screen that started offline keeps swipe-to-retry.
        swipeRefresh.setEnabled(false);
        bets = new ArrayList<>();
        // The order of these adds is the order of the grid cells, and each string code goes to the
        // adapter unchanged along with its label and background drawable.
        bets.add(new BetType(gameId,gameTitle,gameMarket,gameOpen,gameClose,"3", "Single Digits", R.drawable.color_single_digits));
        bets.add(new BetType(gameId,gameTitle,gameMarket,gameOpen,gameClose,"4", "Jodi Digits", R.drawable.color_jodi_digits));
        bets.add(new BetType(gameId,gameTitle,gameMarket,gameOpen,gameClose,"8", "Single Pana", R.drawable.color_single_pana));
        bets.add(new BetType(gameId,gameTitle,gameMarket,gameOpen,gameClose,"9", "Double Pana", R.drawable.color_double_pana));
        bets.add(new BetType(gameId,gameTitle,gameMarket,gameOpen,gameClose,"10", "Triple Pana", R.drawable.color_triple_pana));
        bets.add(new BetType(gameId,gameTitle,gameMarket,gameOpen,gameClose,"17", "Half Sangam", R.drawable.color_half_sangam));
        bets.add(new BetType(gameId,gameTitle,gameMarket,gameOpen,gameClose,"18", "Full Sangam", R.drawable.color_full_sangam));
        adapter = new BetTypeAdapter(GameType1.this, recycler, bets);
        recycler.setAdapter(adapter);
        // This stops the spinner that the posted runnable in onCreate started; because the list is
        // built synchronously, the spinner shows only briefly.
        swipeRefresh.setRefreshing(false);
        // With the span count of 2 set in onCreate, returning 2 gives an item a full row and 1
        // gives it half. Only position 0 spans here, so the seven items form one full-width row
        // and then three rows of two.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(position == 0)
                {
                    return 2;
                }
                else
                {
                    return 1;
                }
            }
        });
    }

    /**
     * Parses a 24-hour "HH:mm:ss" string and reformats it as 12-hour time with an am/pm marker in
     * the default locale. For example, "14:30:00" becomes "02:30 PM" under an English locale. A
     * string that fails to parse prints the stack trace and returns null.
     */
    public String formatOpenTime(String str){
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");
        try {

            Date time = inputFormat.parse(str);
            str = outputFormat.format(time);
        }
        catch (ParseException e) {
            e.printStackTrace();
            str = null;
        }
        return  str;
    }

    /**
     * Applies the same 24-hour to 12-hour conversion as formatOpenTime, but to the closing time.
     */
    public String formatCloseTime(String str){
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");
        try {

            Date time = inputFormat.parse(str);
            str = outputFormat.format(time);
        }
        catch (ParseException e) {
            e.printStackTrace();
            str = null;
        }
        return  str;
    }



    /**
     * Without a super call, back never finishes this activity; it only starts a new Dashboard with
     * the custom enter and exit animations.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getBaseContext(), Dashboard.class);
        startActivity(i);
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionHelper.setAppContext(getApplicationContext());
        setContentView(R.layout.activity_game_type);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The defaults are kept only when there is no extras bundle. If a bundle exists but lacks
        // a key, getStringExtra returns null for that field.
        if (getIntent().getExtras() != null) {
            gameId = getIntent().getStringExtra("gameId");
            gameTitle = getIntent().getStringExtra("gameTitle");
            gameMarket = getIntent().getStringExtra("gameMarket");
            gameOpen = getIntent().getStringExtra("gameOpen");
            gameClose = getIntent().getStringExtra("gameClose");
        }
        formatOpenTime(gameOpen);
        formatCloseTime(gameClose);

        TextView openTime = findViewById(R.id.openTime);
        TextView closeTime = findViewById(R.id.closeTime);
        // The whole label is upper-cased, so both the prefix and the am/pm marker appear in
        // capitals.
        openTime.setText(("O. Time : "+formatOpenTime(gameOpen)).toUpperCase());
        closeTime.setText(("C. Time : "+formatCloseTime(gameClose)).toUpperCase());

        TextView titleText = findViewById(R.id.gameTitle);
        titleText.setText(""+gameTitle);
        // A TextView runs marquee scrolling only while it is selected.
        titleText.setSelected(true);

        SharedPreferences preferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        String uId = preferences.getString("uId","");

        statusText = findViewById(R.id.statusText);

        swipeRefresh =  findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(Color.RED,Color.GREEN,Color.BLUE,Color.CYAN);
        recycler = findViewById(R.id.betRecycler);
        // The span lookup in loadBets assumes these two columns.
        layoutManager = new GridLayoutManager(this, 2);
        recycler.setLayoutManager(layoutManager);
        recycler.setNestedScrollingEnabled(true);

        // This runs only while the swipe gesture is still enabled, that is, before a successful
        // loadBets. While still offline, it clears the spinner and keeps the status message
        // visible.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                connected = NetworkUtil.isOnline(getBaseContext());
                if(connected)
                {
                    statusText.setVisibility(View.GONE);
                    loadBets();
                }
                else
                {
                    statusText.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        connected = NetworkUtil.isOnline(getBaseContext());
        if(connected)
        {
            statusText.setVisibility(View.GONE);
            // Posting delays setRefreshing(true) until the view's message queue runs, after the
            // layout pass, and then loads the list in the same runnable.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    loadBets();
                }
            });
        }
        else
        {
            // While offline, loadBets is not called, so the grid stays empty and the swipe gesture
            // stays enabled for a retry.
            statusText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back and starts Dashboard, then still returns whatever the
        // superclass returns.
        if(item.getItemId() == android.R.id.home) {
            Intent i = new Intent(getBaseContext(), Dashboard.class);
            startActivity(i);
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        }
        return super.onOptionsItemSelected(item);
    }
}
