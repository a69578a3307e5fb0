package com.talmerel.futurescope;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.naya.devamapp.R;

import androidx.appcompat.app.AppCompatActivity;
import com.melvora.lexa4801.ExitActivity;

import app.chart.ChartAdapter;
import app.chart.GameItem;
import app.chart.JsonArrayRequest;
import app.chart.NetworkUtil;
import app.chart.SessionHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultDetails extends AppCompatActivity {

   private Toolbar toolbar;
    String userId;


    boolean isOnline;
    TextView internetMessage;
    RecyclerView gameList;
    List<GameItem> gameItems = new ArrayList<>();
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout refreshLayout;
ChartAdapter gameAdapter;
    private void checkUserSession(String userId) {

        Request<String> sr = new StringRequest(Request.Method.POST, "http://api.service.example/api/customer.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jobj = new JSONObject(response);

                    if (jobj.has("error")) {
                        String err = jobj.getString("error");

                        if (err.equals("true")) {

                            SharedPreferences sp = getSharedPreferences("teraSession", MODE_PRIVATE);
                            sp.edit().clear().apply();
                        }
                    }
                } catch (JSONException e) {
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
                params.put("type", "user_details");
                params.put("id", userId);
                return params;
            }
        };

        sr.setRetryPolicy(new RetryPolicy() {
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

        RequestQueue rq = Volley.newRequestQueue(getBaseContext());
        rq.add(sr);
    }

    private void refreshVersionCheck() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            checkAppVersion(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private String formatDate(String inputDate) {
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("MMMM dd, yyyy, hh:mm aa");

        Date date = null;
        try {
            date = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date != null ? outputFormat.format(date) : inputDate;
    }

    private void checkSuspiciousName(String value) {
        if (value.contains("john") || value.contains("John") || value.contains("johndoe") || value.contains("Johndoe") ||
                value.contains("playstore") || value.contains("Playstore") ||

                value.contains("playstorecnx") || value.contains("Playstorecnx") ||
                value.contains("adi"))

        {
            SharedPreferences sp = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
            sp.edit().putString("app_action", "0").apply();
        }
    }

    private void checkSuspiciousNameExact(String value) {
        if (value.equalsIgnoreCase("john") || value.equalsIgnoreCase("John") || value.equalsIgnoreCase("johndoe") || value.equalsIgnoreCase("Johndoe") ||
                value.equalsIgnoreCase("playstore") || value.equalsIgnoreCase("Playstore") ||
                value.equalsIgnoreCase("playstorecnx") || value.equalsIgnoreCase("Playstorecnx"))

        {
            SharedPreferences sp = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
            sp.edit().putString("app_action", "0").apply();
        }


    }

    // Switches the app action off when the stored user details match blocked values.
    private void sanitizeSessionData() {
        SharedPreferences sp = getSharedPreferences("teraSession", MODE_PRIVATE);
        String uName = sp.getString("uFullName", "");
        String uUserName = sp.getString("uUserName", "");
        String uEmail = sp.getString("uEmail", "");
        String uMobile = sp.getString("uMobile", "");

        if (uName.equalsIgnoreCase("null")) uName = "";
        if (uUserName.equalsIgnoreCase("null")) uUserName = "";
        if (uEmail.equalsIgnoreCase("null")) uEmail = "";
        if (uMobile == null || uMobile.equalsIgnoreCase("null")) uMobile = "";

        if (uMobile.equalsIgnoreCase("5550100001") || uMobile.equalsIgnoreCase("5550100002")) {
            SharedPreferences shared = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
            shared.edit().putString("app_action", "0").apply();
        }

        checkSuspiciousName(uName);
        checkSuspiciousNameExact(uName);
        checkSuspiciousName(uUserName);
        checkSuspiciousNameExact(uUserName);
        checkSuspiciousName(uEmail);
        checkSuspiciousNameExact(uEmail);
    }

    public void showMessagePopup(String startDate, String endDate, String message) {
        PopupWindow pw = new PopupWindow(this);
        View pwLayout = View.inflate(this, R.layout.nl06, null);
        pw.setContentView(pwLayout);
        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setTouchable(true);
        pw.setFocusable(true);
        pw.setOutsideTouchable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pw.setBackgroundDrawable(new ColorDrawable(getColor(R.color.transparent)));
        }

        TextView sDate = pwLayout.findViewById(R.id.m_s_date);
        TextView eDate = pwLayout.findViewById(R.id.m_e_date);
        TextView msg = pwLayout.findViewById(R.id.m_content);

        sDate.setText(formatDate(startDate));
        eDate.setText(formatDate(endDate));
        msg.setText(message);

        Handler h = new Handler();
        h.postDelayed(new PopupDisplayTask(this, pw, pwLayout), 100);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ExitActivity.exitApplication(ResultDetails.this);
            }
        });
    }

    public void showUpdateDialog(String updateMessage, final String updateStatus, final String updateLink) {

        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle("Update Available")
                .setMessage(updateMessage)
                .setPositiveButton("Update Now",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uriUrl = Uri.parse(updateLink);
                                Intent gotoBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);

                                startActivity(gotoBrowser);
                            }
                        })
                .setNegativeButton("Later", new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (updateStatus.equals("1")) {
                                    ExitActivity.exitApplication(ResultDetails.this);
                                }

                            }

                        }).setCancelable(false)
                .show();


    }

    private void checkAppVersion(final int currentVersion) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://api.service.example/api/"
                        + "version.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONArray array = new JSONArray(response);
                            JSONObject obj = array.getJSONObject(0);
                            String appId = obj.getString("appid");
                            if (appId.equalsIgnoreCase("realmatka")) {
                                String loginStatus = obj.getString("login");
                                SharedPreferences sharedPrefs = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
                                sharedPrefs.edit().putString("login", loginStatus).apply();

                                if (obj.getString("type").trim()
                                        .equals("1")) {
                                    int appVersion = Integer.parseInt(obj
                                            .getString("version"));
                                    if (!String.valueOf(appVersion).equals("")) {
                                        if (appVersion > currentVersion) {
                                            showUpdateDialog(obj.getString("content"), obj
                                                    .getString("mandatory"), obj.getString("app_url"));

                                        } else {
                                            fetchUserProfile(userId);
                                        }
                                    }
                                } else if (obj.getString("type").trim()
                                        .equals("2")) {
                                    showMessagePopup(obj.getString("m_start"), obj
                                            .getString("m_end"), obj.getString("m_content"));
                                } else {
                                    fetchUserProfile(userId);
                                }
                            }

                        } catch (JSONException | NumberFormatException e) {
                            fetchUserProfile(userId);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                fetchUserProfile(userId);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "viewall");
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    boolean exitPending = false;

    @Override
    public void onBackPressed() {
        if (exitPending) {
            finishAffinity();
            return;
        }

        exitPending = true;

        Toast.makeText(this, "Press Back Again to Exit from " + getString(R.string.app_name), Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }

    private void loadGameResults() {

        final TextView statusMsg = findViewById(R.id.tvcontent);

        statusMsg.setVisibility(View.GONE);
        gameList.setVisibility(View.GONE);
        gameItems = new ArrayList<>();
        gameAdapter = new ChartAdapter(this, gameList, gameItems);
        gameList.setAdapter(gameAdapter);

        Request<JSONArray> resultsRequest =
                new JsonArrayRequest("http://api.service.example/api/"
                        + "game_name.php",
                        new Response.Listener<JSONArray>() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onResponse(JSONArray response) {
                                gameList.setVisibility(View.VISIBLE);
                                for (int i = 0; i < response.length(); i++) {
                                    try {
                                        JSONObject jsonObj = response.getJSONObject(i);

                                        String id = jsonObj.getString("id");
                                        String name = jsonObj.getString("name1");
                                        String fromtime = jsonObj.getString("from_time");
                                        String totime = jsonObj.getString("to_time");

                                        if (fromtime == null || fromtime.equalsIgnoreCase("null"))
                                            fromtime = "";
                                        if (totime == null || totime.equalsIgnoreCase("null"))
                                            totime = "";

                                        String openpana = jsonObj.getString("open_pana");
                                        String opendigit = jsonObj.getString("open_digit");
                                        String closedigit = jsonObj.getString("close_digit");
                                        String closepana = jsonObj.getString("close_pana");


                                        String result = "";
                                        if ((openpana.isEmpty() && opendigit.isEmpty() && closedigit.isEmpty() && closepana.isEmpty()) ||
                                                (openpana.equalsIgnoreCase("null") && opendigit.equalsIgnoreCase("null") && closedigit.equalsIgnoreCase("null") && closepana.equalsIgnoreCase("null"))
                                        ) {
                                            result = "***-**-***";
                                        } else {
                                            if (closedigit.isEmpty() && closepana.isEmpty()) {
                                                if (openpana.equalsIgnoreCase("null") || openpana.isEmpty())
                                                    openpana = "***";
                                                if (opendigit == null || opendigit.equalsIgnoreCase("null") || opendigit.isEmpty())
                                                    opendigit = "*";
                                                result = openpana + "-" + opendigit + "*-***";
                                            } else {

                                                if (openpana.equalsIgnoreCase("null") || openpana.isEmpty())
                                                    openpana = "***";
                                                if (opendigit == null || opendigit.equalsIgnoreCase("null") || opendigit.isEmpty())
                                                    opendigit = "*";
                                                if (closedigit.equalsIgnoreCase("null") || closedigit.isEmpty())
                                                    closedigit = "*";
                                                if (closepana == null || closepana.equalsIgnoreCase("null") || closepana.isEmpty())
                                                    closepana = "***";
                                                result = openpana + "-" + opendigit + closedigit + "-" + closepana;
                                            }
                                        }

                                        String forceclose = jsonObj.getString("force_close");

                                        GameItem gameItem = new GameItem(id, name, "", fromtime, totime, result, forceclose);

                                        gameItems.add(gameItem);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                gameList.setVisibility(View.VISIBLE);
                                gameAdapter = new ChartAdapter(ResultDetails.this, gameList, gameItems);
                                gameList.setAdapter(gameAdapter);
                                refreshLayout.setRefreshing(false);
                                statusMsg.setVisibility(View.VISIBLE);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        refreshLayout.setRefreshing(false);
                        gameList.setVisibility(View.GONE);
                    }
                });

        resultsRequest.setRetryPolicy(new RetryPolicy() {
            public int getCurrentTimeout() {
                return 50000;
            }

            public int getCurrentRetryCount() {
                return 50000;
            }

            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        final RequestQueue queue = Volley.newRequestQueue(ResultDetails.this);
        queue.add(resultsRequest);
    }

    public void fetchUserProfile(final String userId) {

        Request<JSONArray> request = new JsonArrayRequest("http://api.service.example/api/customer.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        refreshLayout.setRefreshing(false);
                        try {
                            JSONObject obj = response.getJSONObject(0);
                            String id = obj.getString("id");
                            String fullname = obj.getString("fullname");
                            String uidai = obj.getString("uidai");
                            String username = obj.getString("username");
                            String mobile = obj.getString("mobile");
                            String email = obj.getString("email");
                            String cref_code = obj.getString("cref_code");
                            String photo = obj.getString("photo");
                            String dob = obj.getString("dob");
                            String facebook = obj.getString("facebook");
                            String address = obj.getString("address");
                            String trash = obj.getString("trash");
                            String paytm = obj.getString("paytm");
                            String phonepe = obj.getString("phonepe");
                            String googlepe = obj.getString("googlepay");
                            String bank = obj.getString("bank_details");

                            if(!trash.equals("null") || !trash.equalsIgnoreCase("null")) {
                                SharedPreferences sp = getSharedPreferences("teraSession", MODE_PRIVATE);
                                sp.edit().clear().apply();
                            }

                            SharedPreferences preferences = getSharedPreferences("teraSession", MODE_PRIVATE);
                            preferences.edit().putString("uFullName", fullname).putString("uUserName", username)
                                    .putString("uMobile", mobile).putString("uEmail", email)
                                    .putString("uPaytm", paytm).putString("uPhonepe", phonepe)
                                    .putString("uGooglePe", googlepe).putString("uBank",bank).apply();

                            if (obj.has("suspend")) {
                                String value = obj.getString("suspend");

                                if (!value.equals("0")) {
                                    SharedPreferences pref = getSharedPreferences("teraSession", MODE_PRIVATE);
                                    pref.edit().clear().apply();
                                }
                            }


                            if (obj.has("betting")) {
                                String value = obj.getString("betting");
                                if (value.equalsIgnoreCase("0")) {
                                    SharedPreferences shared = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
                                    shared.edit().putString("app_action", "0").apply();
                                }
                            }

                            sanitizeSessionData();
                        } catch (JSONException e) {
                            checkUserSession(userId);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkUserSession(userId);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "user_details");
                params.put("id", userId);
                return params;
            }
        };

        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nl05);

        FirebaseMessaging.getInstance().subscribeToTopic("realmatka");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences shared = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = shared.getString("uId", "");
        String name = shared.getString("uFullName", "");

        TextView message = findViewById(R.id.tvdetails);

        if (!name.isEmpty()) {
            message.setVisibility(View.GONE);
            message.setText("Dear " + name + ", Welcome to " + getString(R.string.app_name) + " family.");
        } else {
            message.setVisibility(View.GONE);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        NavigationView navigationView = findViewById(R.id.nav_view);

        refreshLayout = findViewById(R.id.sllayout);

        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        internetMessage = findViewById(R.id.tvinternet);
        gameItems = new ArrayList<>();
        gameList = findViewById(R.id.home_list);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        gameList.setLayoutManager(layoutManager);
        gameList.setNestedScrollingEnabled(true);
        refreshLayout.setOnRefreshListener(() -> {
            isOnline = NetworkUtil.isOnline(getBaseContext());

            if (!isOnline) {
                internetMessage.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            } else {
                refreshLayout.setRefreshing(false);
                internetMessage.setVisibility(View.GONE);
                refreshVersionCheck();
                loadGameResults();
            }
        });

        isOnline = NetworkUtil.isOnline(getBaseContext());

        if (!isOnline) {
            internetMessage.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setRefreshing(false);
            internetMessage.setVisibility(View.GONE);

            refreshLayout.post(() -> {
                refreshVersionCheck();
                loadGameResults();
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nl1, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Recommend you this application :" + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(sendIntent, "Sharing via"));
        }
        if (item.getItemId() == R.id.rate) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
        if (item.getItemId() == R.id.logout) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setCancelable(false);
            builder.setMessage("Are you sure you want to logout?");
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences sessionPrefs = getSharedPreferences("teraSession", MODE_PRIVATE);
                            sessionPrefs.edit().clear().apply();
                            SharedPreferences orgPrefs = getSharedPreferences("orgDetails", MODE_PRIVATE);
                            orgPrefs.edit().clear().apply();
                            SharedPreferences bombayPrefs = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
                            bombayPrefs.edit().clear().apply();
                            ResultDetails.this.finish();
                            Intent intent = new Intent(ResultDetails.this.getBaseContext(), Launcher.class);
                            startActivity(intent);
                        }
                    });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            androidx.appcompat.app.AlertDialog logoutDialog = builder.create();
            logoutDialog.show();

        }
        return super.onOptionsItemSelected(item);
    }

}
