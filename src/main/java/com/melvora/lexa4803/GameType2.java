/*
 * Lists four bet types for one game in a two-column grid. onCreate copies five game fields from
 * the Intent, falls back to the title "Starline" when the title is empty, and shows the open and
 * close times. If the network check passes it loads the list; if not, it shows a status message
 * and leaves pull-to-refresh to retry. loadBets builds each BetType from those fields plus a code,
 * a label and a drawable, then hands the list to a BetTypeAdapter. Back and the toolbar up arrow
 * reopen StarlineGame, passing the market and title as type_key and type_name.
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

import com.melvora.lexa4804.StarlineGame;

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

public class GameType2 extends AppCompatActivity {
    RecyclerView recycler;
    List<BetType> bets = new ArrayList<>();
    BetTypeAdapter adapter;
    GridLayoutManager layoutManager;
    /**
     * These keep their "" defaults when the Intent carries no extras; every BetType receives all
     * five.
     */
    String gameId = "",gameTitle = "",gameMarket = "",gameOpen = "",gameClose = "";
    SwipeRefreshLayout swipeRefresh;
    TextView statusText;
    boolean connected;

    /**
     * Rebuilds the whole list and adapter on each call with no network access, then stops the
     * spinner.
     */
    private void loadBets() {
        // After the first successful load the pull gesture is off, so onRefresh can fire only
        // while the screen has not loaded yet.
        swipeRefresh.setEnabled(false);
        bets = new ArrayList<>();
        // The insertion order sets the grid order, and the string codes pass to the adapter as
        // written.
        bets.add(new BetType(gameId,gameTitle,gameMarket,gameOpen,gameClose,"20", "Single Digits", R.drawable.color_single_digits));
        bets.add(new BetType(gameId,gameTitle,gameMarket,gameOpen,gameClose,"21", "Single Pana", R.drawable.color_single_pana));
        bets.add(new BetType(gameId,gameTitle,gameMarket,gameOpen,gameClose,"22", "Double Pana", R.drawable.color_double_pana));
        bets.add(new BetType(gameId,gameTitle,gameMarket,gameOpen,gameClose,"23", "Triple Pana", R.drawable.color_triple_pana));

        adapter = new BetTypeAdapter(GameType2.this, recycler, bets);
        recycler.setAdapter(adapter);
        swipeRefresh.setRefreshing(false);
        // Positions 0 and 3 take both of the two columns, so the four items form a full-width row,
        // then items 1 and 2 side by side, then item 3 alone in a full-width row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(position == 0 || position == 3)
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
     * Converts "HH:mm:ss" to 12-hour "hh:mm a" in the default locale; for example, "21:00:00"
     * gives "09:00 PM" under English. An unparseable string yields null.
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



    @Override
    public void onBackPressed() {
        // Back does not finish this activity; it starts StarlineGame with the current market and
        // title as extras.
        Intent i = new Intent(getBaseContext(), StarlineGame.class);
        i.putExtra("type_key", gameMarket);
        i.putExtra("type_name", gameTitle);
        startActivity(i);
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_type);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A bundle that exists but lacks a key leaves that field null rather than "".
        if (getIntent().getExtras() != null) {
            gameId = getIntent().getStringExtra("gameId");
            gameTitle = getIntent().getStringExtra("gameTitle");
            gameMarket = getIntent().getStringExtra("gameMarket");
            gameOpen = getIntent().getStringExtra("gameOpen");
            gameClose = getIntent().getStringExtra("gameClose");
        }

        // The fallback applies only to an empty title, such as the default kept when the Intent
        // has no extras.
        if(gameTitle.isEmpty())
        {
            gameTitle = "Starline";
        }

        formatOpenTime(gameOpen);

        TextView openTime = findViewById(R.id.openTime);
        TextView closeTime = findViewById(R.id.closeTime);
        openTime.setText(("O. Time : "+formatOpenTime(gameOpen)).toUpperCase());
        // Both times go through formatOpenTime, since the conversion is the same for opening and
        // closing times.
        closeTime.setText(("C. Time : "+formatOpenTime(gameClose)).toUpperCase());

        TextView titleText = findViewById(R.id.gameTitle);
        titleText.setText(""+gameTitle);
        titleText.setSelected(true);

        SharedPreferences preferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        String uId = preferences.getString("uId","");

        statusText = findViewById(R.id.statusText);

        swipeRefresh =  findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(Color.RED,Color.GREEN,Color.BLUE,Color.CYAN);
        recycler = findViewById(R.id.betRecycler);
        // Two columns, matching the span sizes returned in loadBets.
        layoutManager = new GridLayoutManager(this, 2);
        recycler.setLayoutManager(layoutManager);
        recycler.setNestedScrollingEnabled(true);


        // Reached only while the swipe is enabled. Online, it hides the status text and loads;
        // offline, it stops the spinner and keeps the message.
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
            // The spinner call is posted so it runs after the layout pass, and loadBets follows in
            // the same runnable.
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
            // Nothing is loaded here, so the swipe stays enabled and a later pull can retry the
            // check.
            statusText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reopens StarlineGame with the same extras as back, then returns the
        // superclass result.
        if(item.getItemId() == android.R.id.home) {
            Intent i = new Intent(getBaseContext(), StarlineGame.class);
            i.putExtra("type_key", gameMarket);
            i.putExtra("type_name", gameTitle);
            startActivity(i);
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        }
        return super.onOptionsItemSelected(item);
    }
}
