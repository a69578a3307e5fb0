/*
 * Runs a deposit screen that tops up a user's wallet points through a chosen payment app or, as a
 * fallback, a prefilled WhatsApp message to the organisation. On creation it reads the signed-in
 * user from "teraSession" preferences and shows only the payment cards whose payee id is stored in
 * "orgDetails" preferences. It also queues requests for the wallet balance and the organisation
 * contacts. Pressing deposit checks the amount against the stored minimum, then either opens
 * WhatsApp or calls addWalletAmount, whose server reply supplies the transaction id and amount
 * that startUpiPayment uses to launch the payment. Each payment outcome is posted back through
 * updateWalletStatus, while paymentMethod, paymentResponse, transactionId and transactionAmount
 * carry state between these asynchronous steps.
 */
package com.melvora.lexa4805;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.chart.SessionHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.melvora.lexa4808.PaymentApp;
import com.melvora.lexa4808.UpiPayment2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.chart.JsonArrayRequest;
import app.chart.JsonHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.naya.devamapp.R;

import upi.PaymentCallback;
import upi.PaymentRequest;
import upi.UpiResponse;

/**
 * Activity holding the whole deposit flow; its fields are written by click listeners and Volley
 * callbacks, which Volley delivers on the main thread, and are read by later requests.
 */
public class AMoney extends AppCompatActivity {
    /**
     * Wallet balance label inside the menu's action view; it stays null until onCreateOptionsMenu
     * runs, which is why updateBalanceView checks for null.
     */
    TextView balanceView;

    /**
     * Payment cards; onCreate hides each one whose payee id is missing from "orgDetails"
     * preferences.
     */
    CardView gpayCard;
    CardView phonePeCard;
    CardView paytmCard;
    CardView upiCard;

    /**
     * Radio buttons inside the cards; the card click listeners set all four on every click, so
     * exactly one ends up checked.
     */
    RadioButton gpayRadio;
    RadioButton phonePeRadio;
    RadioButton paytmRadio;
    RadioButton upiRadio;

    /**
     * User details read from "teraSession" preferences in onCreate; fullName and mobile go into
     * the WhatsApp message, and userId is sent with the balance and deposit requests.
     */
    String fullName;
    String mobile;
    String userId;
    /**
     * Filled from the organisation response; openWhatsAppDeposit reads its number from
     * preferences, not from this field.
     */
    String whatsappNumber;
    String supportEmail;
    /**
     * Raw balance text from the server; it stays "" until a response carries "avail_amount".
     */
    String availableAmountText = "";
    /**
     * Stays "direct" until a payment card is tapped; with that value the deposit button always
     * falls back to WhatsApp, and startUpiPayment matches none of its branches.
     */
    String paymentMethod = "direct";
    /**
     * Text of the last payment app reply; it is cleared at the start of startUpiPayment and sent
     * as t_response with the deposit and status requests.
     */
    String paymentResponse = "";
    /**
     * Set from the add_wallet reply before startUpiPayment runs; the payment callbacks read
     * transactionId again when they report the outcome.
     */
    String transactionId = "";
    String transactionAmount = "";
    /**
     * Numeric balance parsed from availableAmountText; a value of 0 hides the balance label in
     * updateBalanceView.
     */
    double availableAmount = 0;

    /**
     * Reports whether the installed package list has a package with exactly this name; a null list
     * or no match gives false. The deposit button uses the result to choose between the payment
     * app and WhatsApp.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
        if (packages != null) {
            for (PackageInfo packageInfo : packages) {
                if (packageInfo.packageName != null && packageInfo.packageName.equals(packageName))
                    return true;
            }
        }
        return false;
    }

    /**
     * Goes to the screen named by the "from" extra, or to the dashboard class when the extra is
     * absent, by resolving the name through reflection. If the class cannot be found, the activity
     * just finishes. On success it starts the target screen with the custom transition and does
     * not call finish.
     */
    private void goBack () {
        String pageName = "com.melvora.lexa4804.Dashboard";
        if (this.getIntent().getExtras() != null) {
            if (this.getIntent().getExtras().containsKey("from")) {
                pageName = this.getIntent().getStringExtra("from");
            }
        }
        try {
            Class<?> clazz = Class.forName(pageName);
            Intent intent = new Intent(this.getBaseContext(), clazz);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        } catch (ClassNotFoundException e) {
            finish();
        }
    }

    /**
     * Replaces the default back behaviour entirely; super is not called, so back always goes
     * through goBack.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Posts the user id with type "wallet" to the balance endpoint. The reply is shown in the
     * layout's walletAmount view with one decimal via formatAmount and, through updateBalanceView,
     * in the menu label.
     */
    private void fetchAvailableAmount(final String uid) {
        final TextView availableView = findViewById(R.id.walletAmount);
        String url = "https://wallet-api.example/api/check_avail_amount.php";
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject root = new JSONObject(response);
                                    if (root.has("avail_amount")) {
                                        // Example: "1500.75 " trims to "1500.75", is shown as
                                        // "1500.8" and is then parsed into availableAmount.
                                        availableAmountText = root.getString("avail_amount").trim();
                                        // Double.valueOf throws NumberFormatException on text such
                                        // as "abc"; the outer catch then skips both the parse
                                        // below and updateBalanceView.
                                        availableView.setText(""+AMoney.this.formatAmount(Double.valueOf(availableAmountText)));
                                    }
                                    // When the key was missing, the text may still be "". Its
                                    // parse then fails silently and leaves availableAmount at its
                                    // earlier value, but updateBalanceView still runs.
                                    try {
                                        availableAmount = Double.parseDouble(availableAmountText);
                                    } catch (NumberFormatException ne) {

                                    }
                                    updateBalanceView();
                                } catch (JSONException | NumberFormatException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            // Network errors are ignored, so the views keep whatever they showed
                            // before.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        })
                {
                    @Override
                    public Map<String, String> getHeaders() {
                        // Every request in this activity sends the same headers from
                        // SessionHelper.
                        return SessionHelper.getAuthHeaders();
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("type", "wallet");
                        params.put("user_id", uid);
                        return params;
                    }
                };

        // Volley reads the timeout in milliseconds. retry rethrows the error, so Volley gives up
        // after the first failed attempt, whatever retry count is returned.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 5000000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5000000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        // A new request queue is created for this call instead of sharing one.
        Volley.newRequestQueue(AMoney.this.getBaseContext()).add(stringRequest);
    }

    /**
     * Creates the deposit transaction on the server before any payment app opens. The record is
     * posted with status "failure", t_type "cr" and the current payment method. A reply with error
     * "false" supplies trans_id and amount, which are stored for startUpiPayment; any other reply
     * shows the server's msg in a toast.
     */
    private void addWalletAmount(final String amount) {
        // The dialog is dismissed in both the success and the error listener, so every finished
        // request closes it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://wallet-api.example/api/add_wallet.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                JsonHolder parser = new JsonHolder(response);
                JSONObject obj = parser.getJson();
                try {
                    if (obj.getString("error").equals("false")) {
                        transactionId = obj.getString("trans_id");
                        transactionAmount = obj.getString("amount");
                        // Must run after both fields are assigned, since it builds the payment
                        // from them.
                        startUpiPayment();
                    } else {
                        Toast.makeText(AMoney.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                    }
                })  {
            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it sends the request, so t_response carries whatever
                // paymentResponse holds then; startUpiPayment clears it only after this reply
                // arrives.
                Map<String, String> params = new HashMap<String, String>();
                params.put("f_uid", userId);
                params.put("title", "Added to");
                params.put("subject", "Wallet");
                params.put("description", "From Online");
                params.put("t_type", "cr");
                params.put("type", "WALLET");
                params.put("amount", amount);
                params.put("tax", "0");
                params.put("status", "failure");
                params.put("t_method", paymentMethod);
                params.put("t_response", paymentResponse);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        Volley.newRequestQueue(this).add(stringRequest);
    }

    // Shortens large values with a k/M/B/T/P/E suffix
    public static String formatCompactAmount(Number value) {
        final char[] suffix = new char[] { ' ', 'k', 'M', 'B', 'T', 'P', 'E' };
        // The value is cut to a whole number first, so 1999.9 is treated as 1999.
        long number = value.longValue();
        double dVal = number;
        // The power of ten picks the suffix. For 1234567 the exponent is 6 and suffixIndex is 2,
        // so 1.234567 is formatted as "1.23M"; 1500 gives exponent 3 and "1.50k".
        int exponent = (int)Math.floor(Math.log10(dVal));
        int suffixIndex = exponent / 3;
        // Values below 1000 take the plain branch, as do values with exponent 21 or more, whose
        // suffixIndex of 7 is past 'E'; 950 becomes "950.00". For 0, log10 is negative infinity
        // and the int cast gives a very negative exponent, so 0 also lands here as "0.00". Both
        // patterns use the default locale's separators.
        if (exponent >= 3 && suffixIndex < suffix.length) {
            double shortNumber = dVal / Math.pow(10.0, suffixIndex * 3.0);
            DecimalFormat formatter = new DecimalFormat("#0.00");
            String formatted = formatter.format(shortNumber);
            return formatted + suffix[suffixIndex];
        } else {
            DecimalFormat formatter = new DecimalFormat("#,##0.00");
            return formatter.format(number);
        }
    }

    /**
     * Fetches the organisation list and copies whatsapp and email from each element into the
     * fields, so with several elements the last one wins. A JSONException on one element is logged
     * and the loop moves on to the next.
     */
    private void fetchOrganisationDetails() {
        Request<JSONArray> jsonRequest = new JsonArrayRequest("https://wallet-api.example/api/organisation.php", new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray array) {
                for (int i=0; i<array.length(); i++) {
                    try {
                        JSONObject object = array.getJSONObject(i);
                        whatsappNumber = object.getString("whatsapp");
                        supportEmail = object.getString("email");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Errors leave both fields unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonRequest.setRetryPolicy(new RetryPolicy() {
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
        Volley.newRequestQueue(this).add(jsonRequest);
    }

    /**
     * Formats with US symbols and the pattern "##0.0": no grouping, exactly one decimal and
     * half-even rounding, so 1234.56 gives "1234.6" and 7 gives "7.0".
     */
    public String formatAmount(double amount) {
        try {
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
            DecimalFormat df = new DecimalFormat("##0.0", dfs);
            return df.format(amount);
        } catch (NumberFormatException e) {
            return amount + "";
        }
    }

    /**
     * Launches the payment for the transaction made by addWalletAmount, using the payee id stored
     * in "orgDetails" for the selected method. The generic UPI path uses the upi library's
     * PaymentRequest, while Google Pay, PhonePe and Paytm each build a UpiPayment2 aimed at their
     * app. Outcomes are reported through updateWalletStatus, which opens the success screen only
     * for status "success".
     */
    public void startUpiPayment() {
        // Cleared first so that an earlier attempt's reply is not reported for this one.
        paymentResponse = "";
        SharedPreferences pref = getSharedPreferences("orgDetails", MODE_PRIVATE);
        String upi = pref.getString("upi", "");
        String phonepe = pref.getString("phonepe", "");
        String gpay = pref.getString("gpay", "");
        String paytm = pref.getString("paytm", "");
        String title = getString(R.string.appName);
        String note = getString(R.string.appName) + " : Wallet";
        // Keeps only the digits for the transaction id, so "TXN-00042" becomes "00042", while the
        // full id goes in as the reference.
        String numericTransactionId = transactionId.replaceAll("[^0-9]", "");
        // Throws NumberFormatException if the server amount is not numeric; "500" becomes 500.0
        // and is passed on as "500.0".
        double amount = Double.parseDouble(transactionAmount);
        if (paymentMethod.equalsIgnoreCase("upi")) {
            PaymentRequest request = new PaymentRequest.Builder()
                    .context(this)
                    .upiId(upi)
                    .payeeName(title)
                    .transactionRef(transactionId)
                    .transactionId(numericTransactionId)
                    .note(note)
                    .amount(""+amount)
                    .build();
            // onResponse only stores the reply text. The status update comes from onSuccess,
            // onFailed, onAbort or onCancel, and abort and cancel are both reported as "cancel".
            request.setCallback(new PaymentCallback() {
                @Override
                public void onAbort() {
                    updateWalletStatus(transactionId, "cancel");
                    Toast.makeText(AMoney.this, "Payment Cancel", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(UpiResponse response) {
                    paymentResponse = response.toString();
                }

                @Override
                public void onFailed() {
                    updateWalletStatus(transactionId, "failed");
                    Toast.makeText(AMoney.this, "Payment Failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    updateWalletStatus(transactionId, "success");
                }

                @Override
                public void onCancel() {
                    updateWalletStatus(transactionId, "cancel");
                    Toast.makeText(AMoney.this, "Payment Cancel", Toast.LENGTH_SHORT).show();
                }
            });
            request.start();
        } else if (paymentMethod.equalsIgnoreCase("gpay")) {
            UpiPayment2.Builder builder = new UpiPayment2.Builder(this)
                    .app(PaymentApp.GOOGLE_PAY)
                    .upiId(gpay)
                    .payeeName(title)
                    .transactionRef(transactionId)
                    .transactionId(numericTransactionId)
                    .refUrl("")
                    .note(note)
                    .amount(""+amount);
            // A failure in build or start is printed and no payment opens; the server record keeps
            // the status it was created with.
            try {
                UpiPayment2 request = builder.build();
                request.setCallback(new com.melvora.lexa4808.UpiCallback() {
                    @Override
                    public void onResponse(com.melvora.lexa4808.UpiResponse response) {
                        paymentResponse = response.toString();
                        // SUBMITTED is reported to the server as "cancel"; a status this switch
                        // does not list sends no update.
                        switch (response.getStatus()) {
                            case SUCCESS:
                            {
                                updateWalletStatus(transactionId, "success");
                                break;
                            }
                            case FAILURE:
                            {
                                updateWalletStatus(transactionId, "failed");
                                Toast.makeText(AMoney.this, "Payment Failed", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case SUBMITTED:
                            {
                                updateWalletStatus(transactionId, "cancel");
                                Toast.makeText(AMoney.this, "Payment Cancel", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }

                    // A cancel reported through this callback sends no status update and shows no
                    // toast.
                    @Override
                    public void onCancel() {

                    }
                });
                request.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (paymentMethod.equalsIgnoreCase("phonepe")) {
            UpiPayment2.Builder builder = new UpiPayment2.Builder(this)
                    .app(PaymentApp.PHONE_PE)
                    .upiId(phonepe)
                    .payeeName(title)
                    .transactionRef(transactionId)
                    .transactionId(numericTransactionId)
                    .refUrl("")
                    .note(note)
                    .amount(""+amount);
            try {
                UpiPayment2 request = builder.build();
                request.setCallback(new com.melvora.lexa4808.UpiCallback() {
                    @Override
                    public void onResponse(com.melvora.lexa4808.UpiResponse response) {
                        paymentResponse = response.toString();
                        // Same status mapping as the Google Pay branch, including SUBMITTED being
                        // sent as "cancel".
                        switch (response.getStatus()) {
                            case SUCCESS:
                            {
                                updateWalletStatus(transactionId, "success");
                                break;
                            }
                            case FAILURE:
                            {
                                updateWalletStatus(transactionId, "failed");
                                Toast.makeText(AMoney.this, "Payment Failed", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case SUBMITTED:
                            {
                                updateWalletStatus(transactionId, "cancel");
                                Toast.makeText(AMoney.this, "Payment Cancel", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                request.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (paymentMethod.equalsIgnoreCase("paytm")) {
            UpiPayment2.Builder builder = new UpiPayment2.Builder(this)
                    .app(PaymentApp.PAYTM)
                    .upiId(paytm)
                    .payeeName(title)
                    .transactionRef(transactionId)
                    .transactionId(numericTransactionId)
                    .refUrl("")
                    .note(note)
                    .amount(""+amount);
            try {
                UpiPayment2 request = builder.build();
                request.setCallback(new com.melvora.lexa4808.UpiCallback() {
                    @Override
                    public void onResponse(com.melvora.lexa4808.UpiResponse response) {
                        paymentResponse = response.toString();
                        switch (response.getStatus()) {
                            case SUCCESS:
                            {
                                // Paytm success is recorded as "pending", so updateWalletStatus
                                // shows no success toast or screen for it.
                                updateWalletStatus(transactionId, "pending");
                                break;
                            }
                            case FAILURE:
                            {
                                updateWalletStatus(transactionId, "failed");
                                Toast.makeText(AMoney.this, "Payment Failed", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case SUBMITTED:
                            {
                                updateWalletStatus(transactionId, "cancel");
                                Toast.makeText(AMoney.this, "Payment Cancel", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                request.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Posts the final status of a transaction together with the payment method and the last app
     * reply. The parameter hides the field of the same name. Only when the server answers with
     * error "false" and the status is "success" does it show a toast and start PSuccess; other
     * statuses rely on the caller's toast.
     */
    private void updateWalletStatus(final String transactionId, final String status) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://wallet-api.example/api/wallet_status.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                JsonHolder parser = new JsonHolder(response);
                JSONObject obj = parser.getJson();
                try {
                    if (obj.getString("error").equals("false")) {
                        if (status.equalsIgnoreCase("success")) {
                            Toast.makeText(AMoney.this, "Payment Success", Toast.LENGTH_SHORT).show();
                            AMoney.this.startActivity(new Intent(AMoney.this.getBaseContext(), PSuccess.class));
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                    }
                })  {
            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // getParams runs when the request is sent, so paymentResponse here holds its value
                // at that moment.
                params.put("trans_id", transactionId);
                params.put("status", status);
                params.put("t_method", paymentMethod);
                params.put("t_response", paymentResponse);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Opens a WhatsApp chat to the organisation's number from "orgDetails" with a prefilled
     * deposit request naming the amount, full name and mobile. When the number is empty or the
     * text "null", it shows a toast instead.
     */
    public void openWhatsAppDeposit(final String amount) {
        SharedPreferences preferences = getSharedPreferences("orgDetails", MODE_PRIVATE);
        String whatsappNumber = preferences.getString("whatsapp", "");
        if (whatsappNumber != null) {
            if (!whatsappNumber.equalsIgnoreCase("null")) {
                if (!whatsappNumber.isEmpty()) {
                    // Removes - + . ^ : , and spaces, so "+1 555-0100" becomes "15550100".
                    String number = whatsappNumber.replaceAll("[-+.^:,]","").replaceAll(" ", "");
                    String message = "I want to deposit "+amount;
                    message+="\n";
                    message+="Fullname : "+fullName;
                    message+="\n";
                    message+="Mobile No. : "+mobile;
                    // The number and message fill the phone and text parameters of the send URL,
                    // which is opened with a VIEW intent.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s&text=%s", number, message)));
                    startActivity(intent);
                    return;
                }
            }
        }
        Toast.makeText(this, "WhatsApp number is not available now, try again later", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Gives SessionHelper the application context first, before the requests at the end of
        // onCreate ask it for headers.
        SessionHelper.setAppContext(this.getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);
        getSupportActionBar().setTitle("Deposit Points");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Missing session values default to "", so userId may be sent empty.
        SharedPreferences pref = AMoney.this.getSharedPreferences("teraSession",MODE_PRIVATE);
        userId = pref.getString("uId", "");
        fullName = pref.getString("uFullName", "");
        String userName = pref.getString("uUserName", "");
        mobile = pref.getString("uMobile", "");
        String email = pref.getString("uEmail", "");
        String refCode = pref.getString("uRCode", "");
        String profile = pref.getString("uProfile", "");

        gpayCard = findViewById(R.id.gpayCard);
        phonePeCard = findViewById(R.id.phonePeCard);
        paytmCard = findViewById(R.id.paytmCard);
        upiCard = findViewById(R.id.upiCard);

        gpayRadio = findViewById(R.id.gpayRadio);
        phonePeRadio = findViewById(R.id.phonePeRadio);
        paytmRadio = findViewById(R.id.paytmRadio);
        upiRadio = findViewById(R.id.upiRadio);

        // Each card click checks its own radio, clears the other three and sets paymentMethod to
        // the key that startUpiPayment and the deposit button match on.
        gpayCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpayRadio.setChecked(true);
                phonePeRadio.setChecked(false);
                paytmRadio.setChecked(false);
                upiRadio.setChecked(false);
                paymentMethod = "gpay";
            }
        });

        phonePeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpayRadio.setChecked(false);
                phonePeRadio.setChecked(true);
                paytmRadio.setChecked(false);
                upiRadio.setChecked(false);
                paymentMethod = "phonepe";
            }
        });

        paytmCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpayRadio.setChecked(false);
                phonePeRadio.setChecked(false);
                paytmRadio.setChecked(true);
                upiRadio.setChecked(false);
                paymentMethod = "paytm";
            }
        });

        upiCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpayRadio.setChecked(false);
                phonePeRadio.setChecked(false);
                paytmRadio.setChecked(false);
                upiRadio.setChecked(true);
                paymentMethod = "upi";
            }
        });

        // Both requests are asynchronous, so their results arrive after onCreate returns.
        fetchAvailableAmount(userId);
        fetchOrganisationDetails();

        // Card visibility is decided once, from the ids stored in preferences at this moment; the
        // organisation request above does not change it.
        SharedPreferences orgPrefs = getSharedPreferences("orgDetails", MODE_PRIVATE);

        String gpayID = orgPrefs.getString("gpay", "");
        String upiID = orgPrefs.getString("upi", "");
        String phonePeID = orgPrefs.getString("phonepe", "");
        String paytmID = orgPrefs.getString("paytm", "");

        if (!gpayID.isEmpty()) {
            gpayCard.setVisibility(View.VISIBLE);
        } else {
            gpayCard.setVisibility(View.GONE);
        }

        if (!phonePeID.isEmpty()) {
            phonePeCard.setVisibility(View.VISIBLE);
        } else {
            phonePeCard.setVisibility(View.GONE);
        }

        if (!paytmID.isEmpty()) {
            paytmCard.setVisibility(View.VISIBLE);
        } else {
            paytmCard.setVisibility(View.GONE);
        }

        if (!upiID.isEmpty()) {
            upiCard.setVisibility(View.VISIBLE);
        } else {
            upiCard.setVisibility(View.GONE);
        }

        final EditText amountInput = findViewById(R.id.amountInput);

        Button depositButton = findViewById(R.id.depositButton);
        // Checks the entered amount, then routes it. The three app-based methods go through
        // addWalletAmount only when their app is installed and their payee id is usable; otherwise
        // the request goes to WhatsApp.
        depositButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amount = amountInput.getText().toString().trim();
                String min_amount = "500";
                SharedPreferences pref = AMoney.this.getSharedPreferences("orgDetails", MODE_PRIVATE);
                // min_deposit defaults to "500"; a stored value that is not numeric makes the
                // parseDouble below throw.
                min_amount = pref.getString("min_deposit", "500");
                String upi = pref.getString("upi", "");
                String phonepe = pref.getString("phonepe", "");
                String gpay = pref.getString("gpay", "");
                String paytm = pref.getString("paytm", "");

                // Text that fails to parse leaves currentAmount at 0.0, so with a positive minimum
                // it is refused as too small.
                double currentAmount = 0.0;
                try {
                    currentAmount = Double.parseDouble(amount);
                } catch (NumberFormatException ne) {

                }
                double minDeposit = Double.parseDouble(min_amount);
                // Example with a minimum of 500: "" hits this first branch, "250" is refused, and
                // "500" passes because only a smaller value is refused.
                if (amount.equals("")) {
                    Toast.makeText(AMoney.this, "Enter Point to add", Toast.LENGTH_SHORT).show();
                    amountInput.setCursorVisible(true);
                    amountInput.requestFocus();
                } else if (currentAmount < minDeposit) {
                    Toast.makeText(AMoney.this, "Add Fund point should be greater than "+minDeposit, Toast.LENGTH_SHORT).show();
                    amountInput.setCursorVisible(true);
                    amountInput.requestFocus();
                } else {
                    // The amount is parsed again and passed as text, so "750" is sent as "750.0".
                    if (paymentMethod.equalsIgnoreCase("gpay")) {
                        // When the payment app is not installed, the request goes to WhatsApp
                        // instead of failing.
                        if (isPackageInstalled(AMoney.this, "com.google.android.apps.nbu.paisa.user") == false) {
                            double depositAmount = Double.parseDouble(amount);
                            AMoney.this.openWhatsAppDeposit(""+depositAmount);
                        } else {
                            // A payee id that is null, the text "null" or empty also falls back to
                            // WhatsApp.
                            if (gpay != null) {
                                if (!gpay.equalsIgnoreCase("null")) {
                                    if (!gpay.isEmpty()) {
                                        double depositAmount = Double.parseDouble(amount);
                                        AMoney.this.addWalletAmount(""+depositAmount);
                                    } else {
                                        double depositAmount = Double.parseDouble(amount);
                                        AMoney.this.openWhatsAppDeposit(""+depositAmount);
                                    }
                                } else {
                                    double depositAmount = Double.parseDouble(amount);
                                    AMoney.this.openWhatsAppDeposit(""+depositAmount);
                                }
                            } else {
                                double depositAmount = Double.parseDouble(amount);
                                AMoney.this.openWhatsAppDeposit(""+depositAmount);
                            }
                        }
                    } else if (paymentMethod.equalsIgnoreCase("phonepe")) {
                        if (isPackageInstalled(AMoney.this, "com.phonepe.app") == false) {
                            double depositAmount = Double.parseDouble(amount);
                            AMoney.this.openWhatsAppDeposit(""+depositAmount);
                        } else {
                            if (phonepe != null) {
                                if (!phonepe.equalsIgnoreCase("null")) {
                                    if (!phonepe.isEmpty()) {
                                        double depositAmount = Double.parseDouble(amount);
                                        AMoney.this.addWalletAmount(""+depositAmount);
                                    } else {
                                        double depositAmount = Double.parseDouble(amount);
                                        AMoney.this.openWhatsAppDeposit(""+depositAmount);
                                    }
                                } else {
                                    double depositAmount = Double.parseDouble(amount);
                                    AMoney.this.openWhatsAppDeposit(""+depositAmount);
                                }
                            } else {
                                double depositAmount = Double.parseDouble(amount);
                                AMoney.this.openWhatsAppDeposit(""+depositAmount);
                            }
                        }
                    } else if (paymentMethod.equalsIgnoreCase("paytm")) {
                        if (isPackageInstalled(AMoney.this, "net.one97.paytm") == false) {
                            double depositAmount = Double.parseDouble(amount);
                            AMoney.this.openWhatsAppDeposit(""+depositAmount);
                        } else {
                            if (paytm != null) {
                                if (!paytm.equalsIgnoreCase("null")) {
                                    if (!paytm.isEmpty()) {
                                        double depositAmount = Double.parseDouble(amount);
                                        AMoney.this.addWalletAmount(""+depositAmount);
                                    } else {
                                        double depositAmount = Double.parseDouble(amount);
                                        AMoney.this.openWhatsAppDeposit(""+depositAmount);
                                    }
                                } else {
                                    double depositAmount = Double.parseDouble(amount);
                                    AMoney.this.openWhatsAppDeposit(""+depositAmount);
                                }
                            } else {
                                double depositAmount = Double.parseDouble(amount);
                                AMoney.this.openWhatsAppDeposit(""+depositAmount);
                            }
                        }
                    } else if (paymentMethod.equalsIgnoreCase("upi")) {
                        // The generic UPI method needs only a usable payee id and does not check
                        // for an installed app.
                        if (upi != null) {
                            if ((!upi.equalsIgnoreCase("null")) && (!upi.isEmpty())) {
                                double depositAmount = Double.parseDouble(amount);
                                AMoney.this.addWalletAmount(""+depositAmount);
                            } else {
                                double depositAmount = Double.parseDouble(amount);
                                AMoney.this.openWhatsAppDeposit(""+depositAmount);
                            }
                        } else {
                            double depositAmount = Double.parseDouble(amount);
                            AMoney.this.openWhatsAppDeposit(""+depositAmount);
                        }
                    } else {
                        // Reached while paymentMethod is still "direct", that is, when no card was
                        // tapped.
                        double depositAmount = Double.parseDouble(amount);
                        AMoney.this.openWhatsAppDeposit(""+depositAmount);
                    }
                }
            }
        });
    }

    /**
     * Shows the compact balance in the menu label, for example 1500 as "1.50k", or hides the label
     * when the balance is 0. Visibility is set only when it differs from the current one. It is
     * called both after the balance reply and after the menu is built, since either may come
     * first.
     */
    private void updateBalanceView() {
        if (balanceView != null) {
            if (availableAmount == 0) {
                if (balanceView.getVisibility() != View.GONE) {
                    balanceView.setVisibility(View.GONE);
                }
            } else {
                balanceView.setText(formatCompactAmount(availableAmount));
                if (balanceView.getVisibility() != View.VISIBLE) {
                    balanceView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflates the wallet menu, takes the balance label from the item's action view and fills
        // it at once.
        getMenuInflater().inflate(R.menu.wallet_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.walletMenuItem);
        menuItem.setVisible(true);
        View actionView = menuItem.getActionView();
        balanceView = actionView.findViewById(R.id.walletBalance);
        updateBalanceView();

        // Taps on a custom action view do not trigger item selection on their own, so they are
        // forwarded here. onOptionsItemSelected acts only on the home item, so the tap is consumed
        // without any further action.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only the up button, sending it through goBack; it returns true for every item,
        // which marks each one as handled.
        switch(item.getItemId()) {
            case android.R.id.home: {
                goBack();
                break;
            }
        }
        return true;
    }
}
