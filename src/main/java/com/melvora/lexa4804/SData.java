/*
 * Shows one block of server text chosen by the "type" extra, titled with the "title" extra.
 * onCreate reads both extras, then either shows the offline notice or calls loadContent once; this
 * screen has no refresh. Back and Up go to the activity named by the "from" extra, or to Dashboard
 * when that extra is absent.
 */
package com.melvora.lexa4804;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import com.naya.devamapp.R;

import app.chart.JsonArrayRequest;
import app.chart.NetworkUtil;
import app.chart.SessionHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the static text of the "type" extra (for example "hplay", how to play) under the "title"
 * extra.
 */
public class SData extends AppCompatActivity {

    TextView offlineText, contentText;
    /**
     * Both stay empty when the extras are absent, which gives an empty action bar title and an
     * empty type in the query.
     */
    String title = "", type = "";

    /**
     * Resolves the target by class name at run time. If the class is not found, the error is only
     * logged. The activity is finished either way, so back always closes this screen.
     */
    private void goBack() {
        String clsName = "com.melvora.lexa4804.Dashboard";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("from"))
            clsName = getIntent().getStringExtra("from");
        try {
            startActivity(new Intent(SData.this, Class.forName(clsName)));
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
        return super.onOptionsItemSelected(item);
    }

    private void loadContent() {
        // type is appended to the URL exactly as given, with no encoding.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://backend.example/api/static_data.php?type=" + type, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The last element's content is shown
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        // A row without "content" throws and leaves the text set from an earlier
                        // row. An empty array leaves contentText unchanged.
                        contentText.setText(object.getString("content"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the toast depends on the activity still being alive.
                if (isFinishing() || isDestroyed())
                    return;
                Toast.makeText(SData.this, "No Data Found.", Toast.LENGTH_SHORT).show();
            }
        });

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

        Volley.newRequestQueue(SData.this).add(jsonArrayRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_data);
        if (getIntent().getStringExtra("title") != null)
            title = getIntent().getStringExtra("title");
        if (getIntent().getStringExtra("type") != null)
            type = getIntent().getStringExtra("type");
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        offlineText = findViewById(R.id.offlineText);
        contentText = findViewById(R.id.contentText);
        // When offline the content is never requested, and nothing in this screen retries once the
        // connection returns.
        if (!NetworkUtil.isOnline(getBaseContext())) {
            offlineText.setVisibility(View.VISIBLE);
        } else {
            offlineText.setVisibility(View.GONE);
            loadContent();
        }
    }
}
