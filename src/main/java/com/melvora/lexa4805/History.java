/*
 * Shows a hub of three history cards, each opening its own history screen. A background Volley
 * request reads an organisation list into marketName. onCreate sets the session helper's context
 * first, then inflates the layout, starts that request and wires the cards, so marketName is
 * filled later when the response arrives on the main thread. Back and the toolbar home button both
 * start Dashboard with a slide-back animation.
 */
package com.melvora.lexa4805;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melvora.lexa4804.Dashboard;
import com.naya.devamapp.R;

import app.chart.JsonArrayRequest;
import app.chart.SessionHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History extends AppCompatActivity {
    /**
     * Starts empty and stays empty if the request fails or the list holds no usable market1 value.
     */
    String marketName = "";

    private void fetchMarketName() {
        // Reset before each request so a failed or empty response leaves it empty rather than
        // holding an earlier value.
        marketName = "";
        Request<JSONArray> request = new JsonArrayRequest("http://app.example/api/organisation.php", new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray array) {
                // Each element overwrites marketName, so the last object in the array wins; for
                // [{market1:A},{market1:B}] the result is B.
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject object = array.getJSONObject(i);
                        // getString throws if market1 is absent; that element is logged and
                        // skipped, keeping the value from earlier elements.
                        marketName = object.getString("market1");
                        // A JSON null, which getString returns as the text null, or that text in
                        // any case becomes an empty string.
                        if (marketName == null || marketName.equalsIgnoreCase("null")) {
                            marketName = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // Gives each attempt a 50000 ms timeout, and because retry rethrows the error, the request
        // ends at its first failure without trying again.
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
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Starts Dashboard instead of the default back handling, so this activity is not finished
     * here.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), Dashboard.class));
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Started before the cards are wired; the response arrives asynchronously and does not
        // hold up the screen.
        fetchMarketName();
        FrameLayout standardCard, starlineCard, rouletteCard;
        standardCard = findViewById(R.id.standardHistoryCard);
        starlineCard = findViewById(R.id.starlineHistoryCard);
        rouletteCard = findViewById(R.id.rouletteHistoryCard);
        standardCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(History.this, GameHistory1.class);
                intent.putExtra("gameId", "");
                intent.putExtra("gameTitle", "Standard Bid History");
                // from carries this class's fully qualified name, the form that Kyc.navigateBack
                // resolves with Class.forName.
                intent.putExtra("from", "com.melvora.lexa4805.History");
                startActivity(intent);
                overridePendingTransition(R.anim.open_screen, R.anim.open_screen);
            }
        });
        starlineCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(History.this, GameHistory2.class);
                intent.putExtra("gameId", "");
                intent.putExtra("gameTitle", "Starline Bid History");
                // Only the Starline card also passes a market key and a market title.
                intent.putExtra("gameMarketKey", "1");
                intent.putExtra("gameMarketTitle", "Starline Games");
                intent.putExtra("from", "com.melvora.lexa4805.History");
                startActivity(intent);
                overridePendingTransition(R.anim.open_screen, R.anim.open_screen);
            }
        });
        rouletteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(History.this, GameHistory3.class);
                intent.putExtra("gameId", "");
                intent.putExtra("gameTitle", "Roulette Bid History");
                intent.putExtra("from", "com.melvora.lexa4805.History");
                startActivity(intent);
                overridePendingTransition(R.anim.open_screen, R.anim.open_screen);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow opens Dashboard, then the item still reaches the superclass, whose result
        // is returned.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), Dashboard.class));
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        }
        return super.onOptionsItemSelected(item);
    }
}
