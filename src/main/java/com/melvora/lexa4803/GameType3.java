/*
 * Shows three bet types for one game in a two-column grid. onCreate copies five game fields from
 * the Intent and shows the open and close times, upper-cased, and the title. If the network check
 * passes it loads the list; if not, it shows a status message and lets a pull gesture retry.
 * loadBets builds each BetType from the game fields plus a code, a label and a drawable, then
 * hands the list to a BetTypeAdapter. Back and the toolbar up arrow open GaliDesawarGame.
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

import com.melvora.lexa4804.GaliDesawarGame;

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

public class GameType3 extends AppCompatActivity {

    RecyclerView recycler;
    List<BetType> bets = new ArrayList<>();
    BetTypeAdapter adapter;
    GridLayoutManager layoutManager;
    /**
     * These stay "" when the Intent has no extras, and each BetType built in loadBets gets all
     * five.
     */
    String gameId = "",gameTitle = "",gameMarket = "",gameOpen = "",gameClose = "";
    SwipeRefreshLayout swipeRefresh;
    TextView statusText;
    boolean connected;

    /**
     * Builds a fresh list and adapter synchronously, with no network access, and ends the spinner.
     */
    private void loadBets() {
        // Disabling the layout stops further pull gestures, so onRefresh can only fire before a
        // successful load.
        swipeRefresh.setEnabled(false);
        bets = new ArrayList<>();
        // The grid shows these in insertion order, and each code string reaches the adapter
        // unchanged.
        bets.add(new BetType(gameId,gameTitle,gameMarket,gameOpen,gameClose,"27", "Left Digit", R.drawable.color_left_digit));
        bets.add(new BetType(gameId,gameTitle,gameMarket,gameOpen,gameClose,"28", "Right Digit", R.drawable.color_right_digit));
        bets.add(new BetType(gameId,gameTitle,gameMarket,gameOpen,gameClose,"29", "Jodi", R.drawable.color_jodi));

        adapter = new BetTypeAdapter(GameType3.this, recycler, bets);
        recycler.setAdapter(adapter);
        swipeRefresh.setRefreshing(false);
        // Only position 0 fills both columns, so the three items form one full-width row, then
        // items 1 and 2 side by side.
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
     * Parses "HH:mm:ss" and reformats it as 12-hour "hh:mm a" in the default locale; for example,
     * "09:05:00" becomes "09:05 AM" under English.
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
        // The result is upper-cased here, and the null returned for an unparseable string passes
        // through unchanged.
        return  str != null ? str.toUpperCase() : null;
    }



    /**
     * Back starts GaliDesawarGame without calling super, so this activity is not finished by the
     * press.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getBaseContext(), GaliDesawarGame.class);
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

        // If the bundle lacks one of these keys, getStringExtra sets that field to null.
        if (getIntent().getExtras() != null) {
            gameId = getIntent().getStringExtra("gameId");
            gameTitle = getIntent().getStringExtra("gameTitle");
            gameMarket = getIntent().getStringExtra("gameMarket");
            gameOpen = getIntent().getStringExtra("gameOpen");
            gameClose = getIntent().getStringExtra("gameClose");
        }

        formatOpenTime(gameOpen);

        TextView openTime = findViewById(R.id.openTime);
        TextView closeTime = findViewById(R.id.closeTime);
        openTime.setText(("O. Time : "+formatOpenTime(gameOpen)).toUpperCase());
        // The closing time uses the same conversion as the opening time.
        closeTime.setText(("C. Time : "+formatOpenTime(gameClose)).toUpperCase());

        TextView titleText = findViewById(R.id.gameTitle);
        titleText.setText(""+gameTitle);

        SharedPreferences preferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        String uId = preferences.getString("uId","");

        statusText = findViewById(R.id.statusText);

        swipeRefresh =  findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(Color.RED,Color.GREEN,Color.BLUE,Color.CYAN);
        recycler = findViewById(R.id.betRecycler);
        // Two columns, which the span lookup in loadBets relies on.
        layoutManager = new GridLayoutManager(this, 2);
        recycler.setLayoutManager(layoutManager);
        recycler.setNestedScrollingEnabled(true);

        // Runs only while swiping is still enabled. Online, it hides the status text and loads the
        // list; otherwise it stops the spinner.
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
            // Posted so the spinner starts after the layout pass; loadBets runs in the same
            // runnable and stops it again.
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
            // While offline, loadBets never runs, so the grid is empty and the pull gesture
            // remains available for a retry.
            statusText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back and starts GaliDesawarGame, then returns the superclass
        // result.
        if(item.getItemId() == android.R.id.home) {
            Intent i = new Intent(getBaseContext(), GaliDesawarGame.class);
            startActivity(i);
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        }
        return super.onOptionsItemSelected(item);
    }
}
