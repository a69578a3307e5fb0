/*
 * Sends a reset request for the entered id and shows the server's msg as a toast. The button
 * handler checks connectivity first, then a blank field, and only then calls performReset. Back
 * always returns to Login.
 */
package com.talmerel.futurescope;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.naya.devamapp.R;

import app.chart.JsonHolder;
import app.chart.NetworkUtil;
import app.chart.SessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password reset: posts the user name or mobile to customer.php and shows the server's message.
 */
public class Forgot extends AppCompatActivity {

    EditText userIdField;
    Button resetButton;
    String userId;
    /**
     * Built non-cancelable in onCreate, so only the request callbacks can close it.
     */
    ProgressDialog progressDialog;

    /**
     * Shows the dialog, then posts type=forgot with the id as username and SessionHelper's auth
     * headers. The reply is parsed through JsonHolder and only its msg is shown, whatever the
     * outcome. A reply without msg is logged and nothing is shown.
     */
    private void performReset(final String userId) {
        progressDialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://service.example/api/customer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing so a bad reply can't leave the spinner up.
                        progressDialog.dismiss();
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject json = jsonHolder.getJson();
                        try {
                            String msg = json.getString("msg");
                            Toast.makeText(Forgot.this, msg, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows the Volley error text itself and then closes the dialog.
                Toast.makeText(Forgot.this, error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders();
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "forgot");
                params.put("username", userId);
                return params;
            }
        };
        Volley.newRequestQueue(Forgot.this).add(strRequest);
    }

    @Override
    public void onBackPressed() {
        // Back always opens Login and closes this screen.
        startActivity(new Intent(this, Login.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);

        progressDialog = new ProgressDialog(Forgot.this, R.style.StyledDialog);
        progressDialog.setMessage(getString(R.string.pro_loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        userIdField = findViewById(R.id.forgot_user);
        resetButton = findViewById(R.id.forgot_btn);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before the checks, so an id of only spaces counts as blank.
                userId = userIdField.getText().toString().trim();
                if (!NetworkUtil.isOnline(getBaseContext())) {
                    // When offline, a non-cancelable dialog is shown. Its Ok button has an empty
                    // listener, so clicking it only closes the dialog, which is the only way out.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Forgot.this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.internet_unavailable);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();
                } else if (userId.equals("")) {
                    Toast.makeText(Forgot.this, "Id Field is Blank.", Toast.LENGTH_SHORT).show();
                    userIdField.requestFocus();
                } else {
                    performReset(userId);
                }
            }
        });
    }
}
