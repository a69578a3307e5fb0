package com.melvora.lexa4805;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.melvora.lexa4804.Dashboard;

import d1.n_2;
import d1.p_2;
import d1.r_2;
import d1.u_2;

import e.d_2;

import e1.o_2;

import network.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import res.AnimRes;
import res.IdRes;
import res.LayoutRes;

import util.ApiHelper;

public class History extends d_2 {
    String marketName = "";

    private void fetchMarketName() {
        marketName = "";
        n_2<JSONArray> request = new JsonArrayRequest("http://app.example/api/organisation.php", new p_2.b_2<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void a(JSONArray array) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject object = array.getJSONObject(i);
                        marketName = object.getString("market1");
                        if (marketName == null || marketName.equalsIgnoreCase("null")) {
                            marketName = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new p_2.a_2() {
            @Override
            public void a(u_2 volleyError) {

            }
        });
        request.L(new r_2() {
            @Override
            public int c() {
                return 50000;
            }

            @Override
            public int b() {
                return 50000;
            }

            @Override
            public void a(u_2 volleyError) {

            }
        });
        o_2.a(this).a(request);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), Dashboard.class));
        overridePendingTransition(AnimRes.backEnter, AnimRes.backExit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ApiHelper.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityHistory);
        fetchMarketName();
        FrameLayout s1, s2, s3;
        s1 = (CardView) findViewById(IdRes.standardHistoryCard);
        s2 = (CardView) findViewById(IdRes.starlineHistoryCard);
        s3 = (CardView) findViewById(IdRes.rouletteHistoryCard);
        s1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(History.this, GameHistory1.class);
                intent.putExtra("gameId", "");
                intent.putExtra("gameTitle", "Standard Bid History");
                intent.putExtra("from", "com.melvora.lexa4805.activity.History");
                startActivity(intent);
                overridePendingTransition(AnimRes.openScreen, AnimRes.openScreen);
            }
        });
        s2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(History.this, GameHistory2.class);
                intent.putExtra("gameId", "");
                intent.putExtra("gameTitle", "Starline Bid History");
                intent.putExtra("gameMarketKey", "1");
                intent.putExtra("gameMarketTitle", "Starline Games");
                intent.putExtra("from", "com.melvora.lexa4805.activity.History");
                startActivity(intent);
                overridePendingTransition(AnimRes.openScreen, AnimRes.openScreen);
            }
        });
        s3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(History.this, GameHistory3.class);
                intent.putExtra("gameId", "");
                intent.putExtra("gameTitle", "Roulette Bid History");
                intent.putExtra("from", "com.melvora.lexa4805.activity.History");
                startActivity(intent);
                overridePendingTransition(AnimRes.openScreen, AnimRes.openScreen);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), Dashboard.class));
            overridePendingTransition(AnimRes.backEnter, AnimRes.backExit);
        }
        return super.onOptionsItemSelected(item);
    }
}
