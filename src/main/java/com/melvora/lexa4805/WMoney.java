/*
 * Lets the user ask for a withdrawal of wallet points and shows the current balance. onCreate
 * reads the user id and four payout details from SharedPreferences, hides each payout option that
 * has no detail, then calls fetchBalance. The withdraw button checks amount, minimum, chosen
 * option and connectivity in that order, and only then does requestWithdraw post the debit. A
 * successful reply clears the amount and calls fetchBalance again. Both requests use
 * setRetryPolicy and SessionHelper's auth headers.
 */
package com.melvora.lexa4805;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.naya.devamapp.R;

import app.chart.NetworkUtil;
import app.chart.SessionHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Withdraw request: an amount of at least orgDetails "min_withdrawal", paid out to one of the
 * payment details saved through Kyc, posted to add_wallet.php as a debit ("dr").
 */
public class WMoney extends AppCompatActivity {
    TextView balanceText;
    EditText amountInput;
    RadioGroup payoutGroup;
    String userId = "";
    /**
     * Read once in onCreate through saved(), so an unset detail is the empty string. The click
     * handler sends the matching detail as t_response.
     */
    String paytm, phonePe, googlePay, bank;

    /**
     * Loads the class named by the "from" extra, or the Dashboard name by default, and starts it
     * with the enter/exit animation. Only if the class can't be found does the activity finish.
     */
    private void goBack() {
        String pageName = "com.melvora.lexa4804.Dashboard";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("from"))
            pageName = getIntent().getStringExtra("from");
        try {
            Class<?> clazz = Class.forName(pageName);
            startActivity(new Intent(getBaseContext(), clazz));
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        } catch (ClassNotFoundException e) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    // A saved detail of "null" counts as not saved, as in Kyc.
    private static String saved(SharedPreferences pref, String key) {
        // The default covers a missing key. A stored null is also mapped to "", which showOption
        // takes as not saved.
        String value = pref.getString(key, "");
        return (value == null || value.equalsIgnoreCase("null")) ? "" : value;
    }

    /**
     * Labels the radio button "label : detail" and hides it when the detail is empty, so only
     * options with a saved detail can be checked. For example, Bank with "" leaves the group
     * entirely.
     */
    private void showOption(int id, String label, String detail) {
        RadioButton option = findViewById(id);
        option.setText(label + " : " + detail);
        option.setVisibility(detail.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * US symbols keep the decimal separator a dot whatever the device locale. The pattern keeps
     * one decimal, so 1234.56 gives "1234.6" and 5 gives "5.0".
     */
    public String formatAmount(double amount) {
        return new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US)).format(amount);
    }

    /**
     * Each attempt may wait 50000 ms (50 s). retry has an empty body, so it neither lengthens the
     * timeout nor throws the error back to Volley.
     */
    private void setRetryPolicy(Request<String> request) {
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
            public void retry(VolleyError error) {
            }
        });
    }

    /**
     * Posts type=wallet and the user id to check_avail_amount.php. A reply without avail_amount
     * leaves balanceText unchanged; bad JSON or a non-numeric amount is only logged, and a network
     * error is ignored.
     */
    private void fetchBalance() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://wallet-api.example/api/check_avail_amount.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    // The value is read as a string and trimmed before parsing, so " 250 " is
                    // shown as "250.0".
                    if (root.has("avail_amount"))
                        balanceText.setText(formatAmount(Double.parseDouble(root.getString("avail_amount").trim())));
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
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
                params.put("type", "wallet");
                params.put("user_id", userId);
                return params;
            }
        };
        setRetryPolicy(request);
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Posts one debit to add_wallet.php: t_type dr, status pending, tax 0, plus the amount, method
     * code and saved detail. The dialog is dismissed on reply and on error before anything is
     * parsed, so a malformed reply can't leave it open.
     */
    private void requestWithdraw(final String amount, final String method, final String details) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.show();
        StringRequest request = new StringRequest(Request.Method.POST, "http://wallet-api.example/api/add_wallet.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    // msg is shown whatever the outcome. Only the exact string "false" in error
                    // counts as success, which clears the amount and reloads the balance.
                    Toast.makeText(WMoney.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (obj.getString("error").equals("false")) {
                        amountInput.setText("");
                        fetchBalance();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("f_uid", userId);
                params.put("title", "Withdraw from");
                params.put("subject", "Wallet");
                params.put("description", "Withdraw Request");
                params.put("t_type", "dr");
                params.put("type", "WALLET");
                params.put("amount", amount);
                params.put("tax", "0");
                params.put("status", "pending");
                params.put("t_method", method);
                params.put("t_response", details);
                return params;
            }
        };
        setRetryPolicy(request);
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first, before any request that uses SessionHelper's auth headers is queued.
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        getSupportActionBar().setTitle("Withdraw Points");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences session = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = session.getString("uId", "");
        paytm = saved(session, "uPaytm");
        phonePe = saved(session, "uPhonepe");
        googlePay = saved(session, "uGooglePe");
        bank = saved(session, "uBank");

        balanceText = findViewById(R.id.withdrawBalance);
        amountInput = findViewById(R.id.withdrawAmountInput);
        payoutGroup = findViewById(R.id.payoutGroup);
        showOption(R.id.paytmOption, "Paytm", paytm);
        showOption(R.id.phonePeOption, "PhonePe", phonePe);
        showOption(R.id.googlePayOption, "Google Pay", googlePay);
        showOption(R.id.bankOption, "Bank", bank);

        Button withdrawButton = findViewById(R.id.withdrawButton);
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = amountInput.getText().toString().trim();
                double minimum = 0, value = 0;
                // A missing min_withdrawal defaults to "0", and an unparsable one also leaves
                // minimum at 0, so no minimum applies.
                try {
                    minimum = Double.parseDouble(getSharedPreferences("orgDetails", MODE_PRIVATE).getString("min_withdrawal", "0"));
                } catch (NumberFormatException e) {
                }
                // A non-numeric amount leaves value at 0, so it fails the minimum check whenever
                // the minimum is above 0.
                try {
                    value = Double.parseDouble(amount);
                } catch (NumberFormatException e) {
                }
                int checked = payoutGroup.getCheckedRadioButtonId();
                // Checks stop at the first failure, and getCheckedRadioButtonId gives -1 when
                // nothing is chosen. For example, with min_withdrawal "500" and amount "450": 450
                // < 500, so the toast reads "Minimum withdraw point is 500.0" and nothing is sent.
                if (amount.isEmpty()) {
                    Toast.makeText(WMoney.this, "Enter Point to withdraw", Toast.LENGTH_SHORT).show();
                } else if (value < minimum) {
                    Toast.makeText(WMoney.this, "Minimum withdraw point is " + minimum, Toast.LENGTH_SHORT).show();
                } else if (checked == -1) {
                    Toast.makeText(WMoney.this, "Select a payment method", Toast.LENGTH_SHORT).show();
                } else if (!NetworkUtil.isOnline(getBaseContext())) {
                    Toast.makeText(WMoney.this, getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
                } else if (checked == R.id.paytmOption) {
                    requestWithdraw("" + value, "paytm", paytm);
                } else if (checked == R.id.phonePeOption) {
                    requestWithdraw("" + value, "phonepe", phonePe);
                } else if (checked == R.id.googlePayOption) {
                    requestWithdraw("" + value, "gpay", googlePay);
                } else {
                    requestWithdraw("" + value, "bank", bank);
                }
            }
        });

        // Runs after the views are bound, since the reply writes to balanceText.
        fetchBalance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through goBack like the back key. Every item is reported as
        // handled.
        if (item.getItemId() == android.R.id.home)
            goBack();
        return true;
    }
}
