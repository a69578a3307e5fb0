/*
 * Shows a wallet's balance and a paged list of its history entries. onCreate picks one of four
 * history kinds from the intent's "type" extra, reads the user id from shared preferences and
 * calls loadBalance; only a balance reply carrying "avail_amount" goes on to loadHistory for the
 * first page. loadHistory replaces the list and builds a fresh adapter whose load-more callback,
 * once at least 20 rows are shown, waits three seconds and calls fetchNextPage, which adds rows
 * through appendItems. The pagingState and currentPage fields are shared by these steps, so only
 * one next-page fetch runs at a time and the right page number is requested.
 */
package com.melvora.lexa4805;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chart.JsonArrayRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.naya.devamapp.R;

import app.chart.SessionHelper;

import app.bid.Contact;

/**
 * Screen state lives in fields that the Volley callbacks read and write; Volley delivers those
 * callbacks on the main thread, so they touch views and the list directly.
 */
public class WHistory extends AppCompatActivity
{
    /**
     * pagingState is empty while no next-page fetch is pending; availAmount keeps the raw balance
     * text from the last balance reply.
     */
    String availAmount = "", pagingState = "";
    TextView balanceLabel, balanceView;
    ProgressDialog progressDialog;
    TextView walletBadge;
    RelativeLayout balanceLayout;
    /**
     * Number of the last page requested; it is raised before a next-page fetch and lowered again
     * if that fetch fails, so a later attempt asks for the same page.
     */
    int currentPage = 1;

    private RecyclerView historyRecycler;
    private TransactionAdapter historyAdapter;

    /**
     * Backs the adapter: loadHistory clears and refills it, appendItems adds to it, and a null
     * entry sits at its end while a next page is awaited.
     */
    List<Contact> historyItems;

    RecyclerView.LayoutManager layoutManager;

    String userId = "";
    /**
     * Compared ignoring case against transaction, bid, request and win; it picks both the toolbar
     * title and the query used for every history page.
     */
    String historyType = "";

    /**
     * Parsed balance for the toolbar badge; it stays 0, which hides the badge, until a balance
     * reply parses.
     */
    double balance = 0;

    /**
     * Reads a fully qualified class name from the "from" extra, falling back to the given default,
     * and starts that activity with custom transition animations; when no class has that name,
     * this activity finishes instead.
     */
    private void returnToPrevious() {
        String source = "com.melvora.lexa4804.Dashboard";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("from")) {
            source = getIntent().getStringExtra("from");
        }

        try {
            Class<?> destination = Class.forName(source);
            startActivity(new Intent(this, destination));
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        } catch (ClassNotFoundException ignored) {
            finish();
        }
    }

    /**
     * Posts type=wallet and the user id; a reply holding avail_amount fills the balance row and
     * badge and then starts the first history load. A missing key, unparsable JSON or number, or a
     * network error only closes the progress dialog, and no history is requested.
     */
    private void loadBalance(final String userId) {
        progressDialog = ProgressDialog.show(this, getString(R.string.progressTitle), getString(R.string.progressMessage), false, false);
        Request<String> balanceRequest = new StringRequest(Request.Method.POST, "https://backend.example/api/check_avail_amount.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("avail_amount")) {
                        availAmount = jsonObject.getString("avail_amount").trim();
                        balanceLabel.setText("Balance");
                        // Text that is not a number makes Double.valueOf throw, which jumps to the
                        // outer catch and skips the history load; a value such as "250.75" is
                        // shown as "250.8".
                        balanceView.setText("" + formatBalance(Double.valueOf(availAmount)));

                        balanceLayout.setVisibility(View.VISIBLE);
                        // The dialog is closed before loadHistory runs, because loadHistory stores
                        // its own new dialog in the same field.
                        progressDialog.dismiss();

                        try {
                            balance = Double.parseDouble(availAmount);
                        } catch (NumberFormatException ignored) {
                        }

                        // The badge only changes here if the menu already exists; otherwise
                        // onCreateOptionsMenu shows the value later.
                        updateBalanceBadge();

                        loadHistory(WHistory.this.userId, currentPage);
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers come from SessionHelper, whose context onCreate sets before this request
                // is built.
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
        // Same policy on all three requests: retry rethrows at once, so a failed attempt is never
        // repeated, and Volley allows each attempt up to this many milliseconds.
        final int longTimeout = 5000000;
        balanceRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return longTimeout;
            }

            @Override
            public int getCurrentTimeout() {
                return longTimeout;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        Volley.newRequestQueue(getBaseContext()).add(balanceRequest);
    }

    /**
     * Loads one page and replaces whatever the list held, then attaches a load-more listener to a
     * new adapter; the progress dialog closes on success or error.
     */
    private void loadHistory(final String userId, int page) {
        progressDialog = ProgressDialog.show(this, getString(R.string.progressTitle), getString(R.string.progressMessage), false, false);

        String historyUrl = "";

        // Each recognised type selects its own query filters, and all of them append the page
        // number; for any other type the URL stays empty.
        if (historyType.equalsIgnoreCase("transaction")) {
            historyUrl = "https://backend.example/api/wallet_history.php?f_uid="+userId+"&lottery=no"+"&page="+page;
        } else if (historyType.equalsIgnoreCase("bid")) {
            historyUrl = "https://backend.example/api/wallet_history.php?f_uid="+userId+"&log_by=customer&lottery=yes&t_type=dr"+"&page="+page;
        } else if (historyType.equalsIgnoreCase("request")) {
            historyUrl = "https://backend.example/api/wallet_history.php?f_uid="+userId+"&log_by=customer&lottery=no&t_type=dr"+"&page="+page;
        } else if (historyType.equalsIgnoreCase("win")) {
            historyUrl = "https://backend.example/api/wallet_history.php?f_uid="+userId+"&lottery=yes&t_type=cr"+"&page="+page;
        }

        Request<JSONArray> historyRequest = new JsonArrayRequest(historyUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Clearing first means a reload starts from these rows alone rather than adding to
                // earlier ones.
                historyItems.clear();
                for (int i=0;i<response.length();i++) {
                    Contact contact = new Contact();
                    try {
                        // getString throws when a key is missing, so only that entry is dropped
                        // while the others still load; the optional req_receipt key is read only
                        // when present.
                        JSONObject obj = response.getJSONObject(i);

                        contact.setFax(obj.getString("id"));
                        contact.setName(obj.getString("trans_id"));
                        contact.setMobile(obj.getString("type"));
                        contact.setAddress(obj.getString("title"));
                        contact.setPhone(obj.getString("subject"));
                        contact.setEmail(obj.getString("description"));
                        contact.setWebsite(obj.getString("t_type"));
                        contact.setCompany(obj.getString("amount"));
                        contact.setTitle(obj.getString("date"));
                        contact.setRegion(obj.getString("status"));

                        if (obj.has("req_receipt")) {
                            contact.setPostcode(obj.getString("req_receipt"));
                        }

                        historyItems.add(contact);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A new adapter is built on each load, so the load-more listener must be attached
                // again after it.
                historyAdapter = new TransactionAdapter(WHistory.this, historyRecycler, historyItems);
                historyRecycler.setAdapter(historyAdapter);
                progressDialog.dismiss();
                historyAdapter.setOnLoadMoreListener(new TransactionAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // pagingState stays non-empty until the next page has arrived or failed
                        if ((historyItems.size() > (19)) && (pagingState.equals(""))) {
                            pagingState = "Already Call";
                            // The null entry is added at the end and announced to the adapter, so
                            // a row appears there until the delayed task removes it.
                            historyItems.add(null);
                            historyAdapter.notifyItemInserted(historyItems.size()-1);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // With 20 rows plus the null entry the list holds 21; removing
                                    // index 20 leaves 20, so size() now equals the removed
                                    // position passed to notifyItemRemoved.
                                    historyItems.remove(historyItems.size()-1);
                                    historyAdapter.notifyItemRemoved(historyItems.size());
                                    // Pre-increment stores the new page in currentPage before the
                                    // fetch, e.g. 1 becomes 2 and page 2 is requested.
                                    int nextPage = ++currentPage;
                                    fetchNextPage(WHistory.this.userId, nextPage);
                                }
                            }, 3000);
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        });

        final int longTimeout = 5000000;
        historyRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return longTimeout;
            }

            @Override
            public int getCurrentTimeout() {
                return longTimeout;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        Volley.newRequestQueue(this).add(historyRequest);
    }

    /**
     * Requests one further page with the same type filters as loadHistory and adds its rows to the
     * existing list without a progress dialog.
     */
    private void fetchNextPage(final String userId, int page) {
        String historyUrl = "";

        if (historyType.equalsIgnoreCase("transaction")) {
            historyUrl = "https://backend.example/api/wallet_history.php?f_uid="+userId+"&lottery=no"+"&page="+page;
        } else if (historyType.equalsIgnoreCase("bid")) {
            historyUrl = "https://backend.example/api/wallet_history.php?f_uid="+userId+"&log_by=customer&lottery=yes&t_type=dr"+"&page="+page;
        } else if (historyType.equalsIgnoreCase("request")) {
            historyUrl = "https://backend.example/api/wallet_history.php?f_uid="+userId+"&log_by=customer&lottery=no&t_type=dr"+"&page="+page;
        } else if (historyType.equalsIgnoreCase("win")) {
            historyUrl = "https://backend.example/api/wallet_history.php?f_uid="+userId+"&lottery=yes&t_type=cr"+"&page="+page;
        }

        Request<JSONArray> nextHistoryRequest = new JsonArrayRequest(historyUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Clearing pagingState before appending lets the next scroll ask for the following
                // page.
                pagingState = "";
                appendItems(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.loadError), Toast.LENGTH_SHORT).show();
                pagingState = "";
                // Stepping currentPage back, e.g. from 3 to 2, means the next load-more raises it
                // to 3 again and retries that same page.
                currentPage--;
                historyAdapter.resetLoading();
            }
        });

        final int longTimeout = 5000000;
        nextHistoryRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return longTimeout;
            }

            @Override
            public int getCurrentTimeout() {
                return longTimeout;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        Volley.newRequestQueue(this).add(nextHistoryRequest);
    }

    /**
     * longValue drops the fraction and DecimalFormat groups by the last interval in the pattern,
     * three digits, using the default locale's separator; 12345.9 becomes "12,345".
     */
    public static String formatAmount(Number amount) {
        long wholeAmount = amount.longValue();

        DecimalFormat decimalFormat = new DecimalFormat("#,##,###");
        return decimalFormat.format(wholeAmount);
    }

    /**
     * walletBadge is null until the menu is inflated, so calls before that do nothing; a zero
     * balance hides the badge, and any other value shows it with the grouped whole amount.
     */
    private void updateBalanceBadge() {
        if (walletBadge != null) {
            if (balance == 0) {
                if (walletBadge.getVisibility() != View.GONE) {
                    walletBadge.setVisibility(View.GONE);
                }
            } else {
                walletBadge.setText(formatAmount(balance));
                if (walletBadge.getVisibility() != View.VISIBLE) {
                    walletBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Locale.US symbols force a dot as decimal separator whatever the device locale; the pattern
     * keeps one decimal place without grouping, so 1234.56 becomes "1234.6".
     */
    public String formatBalance(double balance) {
        try {
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
            DecimalFormat decimalFormat = new DecimalFormat("##0.0", decimalFormatSymbols);
            return decimalFormat.format(balance);
        } catch (NumberFormatException ignored) {
            return ""+balance;
        }
    }

    /**
     * Uses the same field mapping as loadHistory and also drops only the entries with a missing
     * key.
     */
    public void appendItems(JSONArray response) {
        for (int i=0;i<response.length();i++) {
            Contact contact = new Contact();
            try {
                JSONObject obj = response.getJSONObject(i);

                contact.setFax(obj.getString("id"));
                contact.setName(obj.getString("trans_id"));
                contact.setMobile(obj.getString("type"));
                contact.setAddress(obj.getString("title"));
                contact.setPhone(obj.getString("subject"));
                contact.setEmail(obj.getString("description"));
                contact.setWebsite(obj.getString("t_type"));
                contact.setCompany(obj.getString("amount"));
                contact.setTitle(obj.getString("date"));
                contact.setRegion(obj.getString("status"));

                if (obj.has("req_receipt")) {
                    contact.setPostcode(obj.getString("req_receipt"));
                }

                historyItems.add(contact);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // resetLoading runs after the refresh so the adapter can report load-more again for the
        // grown list.
        historyAdapter.notifyDataSetChanged();
        historyAdapter.resetLoading();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same navigation as the toolbar's up button.
        returnToPrevious();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper's context is set before anything else, so the header lookup in loadBalance
        // can rely on it.
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // FLAG_SECURE blocks screenshots and hides the window content in the recent apps view.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_wallet_history);
        getSupportActionBar().setTitle("Transaction History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Without a "type" extra the screen shows the general transaction history.
        if (getIntent().getExtras() != null && (getIntent().getExtras().containsKey("type"))) {
            historyType = getIntent().getStringExtra("type");
        } else {
            historyType = "transaction";
        }

        if (historyType.equalsIgnoreCase("transaction")) {
            getSupportActionBar().setTitle("Transaction History");
        } else if (historyType.equalsIgnoreCase("bid")) {
            getSupportActionBar().setTitle("Bid History");
        } else if (historyType.equalsIgnoreCase("request")) {
            getSupportActionBar().setTitle("Withdraw History");
        } else if (historyType.equalsIgnoreCase("win")) {
            getSupportActionBar().setTitle("Winning History");
        }

        SharedPreferences sharedPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        // An absent user id yields an empty string, which is still sent with the requests.
        userId = sharedPreferences.getString("uId", "");

        balanceLayout = findViewById(R.id.balanceLayout);
        balanceLabel = findViewById(R.id.balanceLabel);
        balanceView = findViewById(R.id.balanceValue);

        TextView titleView = findViewById(R.id.historyTitle);

        historyRecycler = findViewById(R.id.historyRecycler);
        // Vertical list in normal order, newest handling left to the server's ordering.
        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        historyRecycler.setLayoutManager(layoutManager);

        historyItems = new ArrayList<Contact>();

        if (getIntent().getExtras() != null && (getIntent().getExtras().containsKey("type"))) {
            historyType = getIntent().getStringExtra("type");
        }

        // All loading starts from the balance request; loadHistory is reached only from its
        // success path.
        loadBalance(userId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wallet_menu, menu);
        final MenuItem balanceItem = menu.findItem(R.id.walletItem);
        balanceItem.setVisible(true);
        View actionView = balanceItem.getActionView();
        // Storing the badge here and refreshing it covers the case where the balance arrived
        // before the menu was built.
        walletBadge = actionView.findViewById(R.id.walletBadge);
        updateBalanceBadge();
        // A menu item with a custom action view does not report taps by itself, so clicks are
        // forwarded to onOptionsItemSelected.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(balanceItem);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the home button acts; every item, the wallet item included, is reported as handled.
        if (id == android.R.id.home) {
            returnToPrevious();
        }
        return true;
    }
}
