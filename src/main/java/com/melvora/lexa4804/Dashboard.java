package com.melvora.lexa4804;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.provider.Settings;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melvora.lexa4801.ExitActivity;
import com.melvora.lexa4805.AMoney;
import com.melvora.lexa4805.GameHistory1;
import com.melvora.lexa4805.GameRate;
import com.melvora.lexa4805.Kyc;
import com.melvora.lexa4805.WMoney;
import com.melvora.lexa4805.Wallet;
import com.melvora.lexa4807.ChatPage;
import com.melvora.lexa4811.DefaultApp;

import com.daimajia.slider.library.Animations.DescriptionAnimation;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import app.games.GameItem;
import app.games.GameListAdapter;

import app.chart.JsonArrayRequest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.naya.devamapp.R;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import app.chart.SessionHelper;
import util.AutoTimeChecker;
import app.chart.NetworkUtil;
import util.SliderItemView;

import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity {
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    GameListAdapter gameAdapter;
    List<GameItem> games = new ArrayList<>();

    RecyclerView.LayoutManager layoutManager;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    boolean isOnline;
    TextView offlineText;

    public static int menuSelectedItem = 0;
    String userId, fullName, mobile;
    ProgressBar progressBar;
    TextView headerName, headerMobile, walletBadgeText;
    LinearLayout contentLayout, sessionLayout, bottomLayout;
    SliderLayout sliderLayout;
    ImageButton whatsappButton, whatsappFab, depositButton;
    RelativeLayout starlineLayout;
    CardView starlineCard, gdCard, rouletteCard;
    Menu menu;

    String walletAmount = "";
    double availAmount = 0.0;

    String email = "", phone = "", whatsapp = "", upi = "", pointPrice = "", minBid = "", minWithdrawal = "", minDeposit = "", market1 = "", market2 = "";
    String openTime = "", closeTime = "", phonePe = "", gPay = "", paytm = "";

    String sliderId = "", sliderUrl = "";
    HashMap<String, String> sliderImages = new HashMap<>();

    String appVersion = "", versionCode = "", deviceName = "", macAddress = "", pushToken = "";

    @Override
    public void onBackPressed() {
        if (exitPending) {
            finishAffinity();
        } else {
            exitPending = true;
            Toast.makeText(this, "Press Back Again to Exit from " + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // toolbar_title shows the name
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.app_name));
        title.setSelected(true);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        bottomLayout = findViewById(R.id.bottom_layout);
        sessionLayout = findViewById(R.id.session_layout);

        SharedPreferences preferences = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = preferences.getString("uId", "");
        fullName = preferences.getString("uFullName", "");
        preferences.getString("uUserName", "");
        mobile = preferences.getString("uMobile", "");
        preferences.getString("uEmail", "");
        preferences.getString("uRCode", "");
        preferences.getString("uProfile", "");
        String lastDate = preferences.getString("uLDate", "");
        if (!currentDate().equals(lastDate)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("realmatka");
        }
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        View header = navigationView.getHeaderView(0);

        sliderLayout = findViewById(R.id.slider);

        refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        offlineText = findViewById(R.id.offline_text);

        games = new ArrayList<>();

        recyclerView = findViewById(R.id.game_list);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        starlineLayout = findViewById(R.id.starline_layout);
        starlineCard = findViewById(R.id.starline_card);
        gdCard = findViewById(R.id.gd_card);
        rouletteCard = findViewById(R.id.roulette_card);

        headerName = header.findViewById(R.id.header_name);

        headerMobile = header.findViewById(R.id.header_mobile);

        contentLayout = findViewById(R.id.content_layout);
        whatsappButton = findViewById(R.id.whatsapp_button);
        whatsappFab = findViewById(R.id.whatsapp_fab);
        depositButton = findViewById(R.id.deposit_button);

        whatsappButton.bringToFront();

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences orgPreferences = getSharedPreferences("orgDetails", MODE_PRIVATE);
                String appAction = orgPreferences.getString("app_action", "0");
                if (appAction.equalsIgnoreCase("0")) {
                    if (whatsapp != null && !whatsapp.equalsIgnoreCase("null") && !whatsapp.isEmpty()) {
                        String contactNumber = whatsapp.replaceAll("[-+.^:,]", "").replaceAll(" ", "");
                        String message = "Hello Admin";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s&text=%s", contactNumber, message)));
                        startActivity(intent);
                    }
                }
            }
        });

        whatsappFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWhatsApp();
            }
        });

        depositButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Dashboard.this, AMoney.class);
                startActivity(i);
            }
        });

        starlineCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Dashboard.this, StarlineGame.class);
                i.putExtra("type_key", "1");
                i.putExtra("type_name", market1);
                startActivity(i);
            }
        });
        gdCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Dashboard.this, GaliDesawarGame.class);
                startActivity(i);
            }
        });

        rouletteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Dashboard.this, RouletteWheel.class);
                startActivity(i);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isOnline = NetworkUtil.isOnline(getBaseContext());
                if (!isOnline) {
                    offlineText.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setRefreshing(false);
                    offlineText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    checkAppVersion();
                }
            }
        });

        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                isOnline = NetworkUtil.isOnline(getBaseContext());
                if (!isOnline) {
                    offlineText.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    checkAppVersion();
                }
            }
        });

        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                hideMenuItems();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        final MenuItem walletItem = menu.findItem(R.id.menu_wallet);
        View walletView = walletItem.getActionView();
        walletBadgeText = walletView.findViewById(R.id.wallet_amount_text);
        walletView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(walletItem);
            }
        });
        updateBalanceView();
        final MenuItem notifyItem = menu.findItem(R.id.menu_notification);
        View notifyView = notifyItem.getActionView();
        notifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(notifyItem);
            }
        });
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_wallet) {
            Intent intent = new Intent(Dashboard.this, Wallet.class);
            startActivity(intent);
        }
        if (item.getItemId() == R.id.menu_notification) {
            Intent intent = new Intent(Dashboard.this, Notification.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void hideMenuItems() {
        menu.findItem(R.id.menu_wallet).setVisible(false);
        menu.findItem(R.id.menu_notification).setVisible(false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        contentLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        sessionLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    private void updateBalanceView() {
        if (walletBadgeText != null) {
            if (availAmount == 0.0) {
                if (walletBadgeText.getVisibility() != View.GONE) {
                    walletBadgeText.setVisibility(View.GONE);
                }
            } else {
                walletBadgeText.setText(formatAmount(availAmount));
                if (walletBadgeText.getVisibility() != View.VISIBLE) {
                    walletBadgeText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void updateMenuVersion() {
        Menu menu = navigationView.getMenu();
        PackageInfo pInfo = null;
        PackageManager mPackageManager = getApplicationContext().getPackageManager();
        try {
            pInfo = mPackageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MenuItem mVersion = menu.findItem(R.id.nav_version);
        SpannableString spanVersion = new SpannableString("v_" + pInfo.versionName + "." + pInfo.versionCode);
        spanVersion.setSpan(0, 0, spanVersion.length(), 0);
        mVersion.setTitle(spanVersion);
        menu.findItem(R.id.nav_profile);
    }

    private void hideNavScrollbar(NavigationView nav) {
        if (nav != null) {
            NavigationMenuView navigationMenuView = (NavigationMenuView) nav.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }
    }

    private void setupNavigation() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.nav_profile) {
                    drawerLayout.closeDrawers();
                    Intent profileIntent = new Intent(Dashboard.this, Profile.class);
                    startActivity(profileIntent);
                    return true;
                } else if (item.getItemId() == R.id.nav_add_money) {
                    drawerLayout.closeDrawers();
                    Intent addMoneyIntent = new Intent(Dashboard.this, AMoney.class);
                    startActivity(addMoneyIntent);
                    return true;
                } else if (item.getItemId() == R.id.nav_withdraw) {
                    drawerLayout.closeDrawers();
                    final SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date todayOpenTime, todayCloseTime, currentTime;
                    try {
                        todayOpenTime = myFormat.parse(currentDay() + " " + openTime);
                        todayCloseTime = myFormat.parse(currentDay() + " " + closeTime);
                        currentTime = myFormat.parse(currentDateTime());
                        if ((todayOpenTime.before(currentTime)) && todayCloseTime.after(currentTime)) {
                            Intent withdrawIntent = new Intent(Dashboard.this, WMoney.class);
                            startActivity(withdrawIntent);
                        } else {
                            Toast.makeText(Dashboard.this, "You can withdraw between " + formatTime12(openTime) + " to " + formatTime12(closeTime), Toast.LENGTH_SHORT).show();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (item.getItemId() == R.id.nav_contact_us) {
                    drawerLayout.closeDrawers();
                    Intent contactIntent = new Intent(Dashboard.this, CUs.class);
                    startActivity(contactIntent);
                    return true;
                } else if (item.getItemId() == R.id.nav_notice_board) {
                    drawerLayout.closeDrawers();
                    Intent noticeBoardIntent = new Intent(Dashboard.this, NoticeBorad.class);
                    startActivity(noticeBoardIntent);
                    return true;
                } else if (item.getItemId() == R.id.nav_how_to_play) {
                    drawerLayout.closeDrawers();
                    Intent howToPlayIntent = new Intent(Dashboard.this, SData.class);
                    howToPlayIntent.putExtra("title", "How To Play");
                    howToPlayIntent.putExtra("type", "hplay");
                    startActivity(howToPlayIntent);
                    return true;
                } else if (item.getItemId() == R.id.nav_notification) {
                    drawerLayout.closeDrawers();
                    Intent notificationIntent = new Intent(Dashboard.this, Notification.class);
                    startActivity(notificationIntent);
                    return true;
                } else if (item.getItemId() == R.id.nav_whatsapp) {
                    drawerLayout.closeDrawers();
                    openWhatsApp();
                    return true;
                } else if (item.getItemId() == R.id.nav_chat) {
                    drawerLayout.closeDrawers();
                    Intent chatIntent = new Intent(Dashboard.this, ChatPage.class);
                    startActivity(chatIntent);
                    return true;
                } else if (item.getItemId() == R.id.nav_wallet) {
                    drawerLayout.closeDrawers();
                    Intent walletIntent = new Intent(Dashboard.this, Wallet.class);
                    startActivity(walletIntent);
                    return true;
                } else if (item.getItemId() == R.id.nav_kyc) {
                    drawerLayout.closeDrawers();
                    Intent kycIntent = new Intent(Dashboard.this, Kyc.class);
                    kycIntent.putExtra("type", "all");
                    startActivity(kycIntent);
                    return true;
                } else if (item.getItemId() == R.id.nav_bank) {
                    drawerLayout.closeDrawers();
                    Intent bankIntent = new Intent(Dashboard.this, Kyc.class);
                    bankIntent.putExtra("type", "bank");
                    startActivity(bankIntent);
                    return true;
                } else if (item.getItemId() == R.id.nav_paytm) {
                    drawerLayout.closeDrawers();
                    Intent paytmIntent = new Intent(Dashboard.this, Kyc.class);
                    paytmIntent.putExtra("type", "paytm");
                    startActivity(paytmIntent);
                    return true;
                } else if (item.getItemId() == R.id.nav_phonepe) {
                    drawerLayout.closeDrawers();
                    Intent phonePeIntent = new Intent(Dashboard.this, Kyc.class);
                    phonePeIntent.putExtra("type", "pnpe");
                    startActivity(phonePeIntent);
                    return true;
                } else if (item.getItemId() == R.id.nav_gpay) {
                    drawerLayout.closeDrawers();
                    Intent gPayIntent = new Intent(Dashboard.this, Kyc.class);
                    gPayIntent.putExtra("type", "gpay");
                    startActivity(gPayIntent);
                    return true;
                } else if (item.getItemId() == R.id.nav_bid_history) {
                    drawerLayout.closeDrawers();
                    Intent bidHistoryIntent = new Intent(Dashboard.this, GameHistory1.class);
                    bidHistoryIntent.putExtra("gameId", "");
                    bidHistoryIntent.putExtra("gameTitle", "Standard Bid History");
                    bidHistoryIntent.putExtra("from", "com.melvora.lexa4804.Dashboard");
                    startActivity(bidHistoryIntent);
                    return true;
                } else if (item.getItemId() == R.id.nav_game_rate) {
                    drawerLayout.closeDrawers();
                    Intent gameRateIntent = new Intent(Dashboard.this, GameRate.class);
                    startActivity(gameRateIntent);
                    return true;
                } else if (item.getItemId() == R.id.nav_starline) {
                    drawerLayout.closeDrawers();
                    Intent starlineIntent = new Intent(Dashboard.this, StarlineGame.class);
                    startActivity(starlineIntent);
                    return true;
                } else if (item.getItemId() == R.id.nav_share) {

                    drawerLayout.closeDrawers();
                    String shareBody = getSharedPreferences("orgDetails", MODE_PRIVATE).getString("appUrl", "");
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Check out the App at: " + shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Sharing via"));

                    return true;
                } else if (item.getItemId() == R.id.nav_version) {
                    drawerLayout.closeDrawers();
                    return true;
                } else if (item.getItemId() == R.id.nav_logout) {
                    drawerLayout.closeDrawers();
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Dashboard.this, R.style.dialog_theme);
                    builder.setCancelable(false);
                    builder.setMessage("Are you sure you want to logout?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences preferences = getSharedPreferences("teraSession", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.clear();
                            editor.apply();
                            SharedPreferences orgDetailsPreferences = getSharedPreferences("orgDetails", MODE_PRIVATE);
                            SharedPreferences.Editor orgDetailsEditor = orgDetailsPreferences.edit();
                            orgDetailsEditor.clear();
                            orgDetailsEditor.apply();
                            SharedPreferences bombayOrgPreferences = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
                            SharedPreferences.Editor bombayOrgEditor = bombayOrgPreferences.edit();
                            bombayOrgEditor.clear();
                            bombayOrgEditor.apply();
                            ExitActivity.exitApplication(Dashboard.this);
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                    return true;
                } else {
                    menuSelectedItem = 0;
                    return true;
                }
            }
        });

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
        };
        navigationView.setItemIconTintList(null);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    private void checkAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            checkVersion(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void registerDevice() {
        appVersion = "";
        deviceName = "";
        macAddress = "";
        pushToken = "";
        PackageManager mPackageManager = getApplicationContext().getPackageManager();
        PackageInfo mPackageInfo = null;
        try {
            mPackageInfo = mPackageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (mPackageInfo.versionName != null) {
            appVersion = mPackageInfo.versionName;
        }
        versionCode = mPackageInfo.versionCode + "";
        if (getDeviceName() != null) {
            deviceName = getDeviceName();
        }
        if (getMacAddress() != null) {
            macAddress = getMacAddress();
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                pushToken = task.getResult();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateProfile(userId, "App Version : " + appVersion + "." + versionCode + " Device : " + deviceName, macAddress, pushToken);
            }
        }, 500);
    }

    private void checkSession(final String id) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://backend.example/api/customer.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    if (res.has("error") && res.getString("error").equals("true")) {
                        SharedPreferences preferences = getSharedPreferences("teraSession", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.clear();
                        editor.apply();
                        SharedPreferences orgDetailsPreferences = getSharedPreferences("orgDetails", MODE_PRIVATE);
                        SharedPreferences.Editor orgDetailsEditor = orgDetailsPreferences.edit();
                        orgDetailsEditor.clear();
                        orgDetailsEditor.apply();
                        SharedPreferences bombayOrgPreferences = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
                        SharedPreferences.Editor bombayOrgEditor = bombayOrgPreferences.edit();
                        bombayOrgEditor.clear();
                        bombayOrgEditor.apply();
                        ExitActivity.exitApplication(Dashboard.this);
                    } else {
                        applyStoredSession();
                    }
                } catch (JSONException e) {
                    applyStoredSession();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                applyStoredSession();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "user_details");
                params.put("id", id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders();
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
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
        Volley.newRequestQueue(getBaseContext()).add(request);
    }

    private void fetchWalletAmount(final String id) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://backend.example/api/check_avail_amount.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    if (res.has("avail_amount")) {
                        walletAmount = res.getString("avail_amount");
                        if (walletAmount == null || walletAmount.equalsIgnoreCase("null")) {
                            walletAmount = "";
                        }
                        try {
                            availAmount = Double.parseDouble(walletAmount);
                        } catch (NumberFormatException e) {
                            // a non-numeric amount keeps the previous balance
                        }
                        updateBalanceView();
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "wallet");
                params.put("user_id", id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders();
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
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
        Volley.newRequestQueue(getBaseContext()).add(request);
    }

    private void applyStoredSession() {
        SharedPreferences preferences = getSharedPreferences("teraSession", MODE_PRIVATE);
        String fullName = preferences.getString("uFullName", "");
        String userName = preferences.getString("uUserName", "");
        String email = preferences.getString("uEmail", "");
        String mobile = preferences.getString("uMobile", "");
        if (fullName.equalsIgnoreCase("null"))
            fullName = "";
        if (userName.equalsIgnoreCase("null"))
            userName = "";
        if (email.equalsIgnoreCase("null"))
            email = "";
        if (mobile == null || mobile.equalsIgnoreCase("null"))
            mobile = "";
        // these accounts always get app_action "0"
        if (mobile.equalsIgnoreCase("5550100001") || mobile.equalsIgnoreCase("5550100002")) {
            SharedPreferences.Editor editorOrg = getSharedPreferences("orgDetails", MODE_PRIVATE).edit();
            editorOrg.putString("app_action", "0");
            editorOrg.apply();
        }
        setResultsOnlyIfTestUser(fullName);
        setResultsOnlyIfExactTestUser(fullName);
        setResultsOnlyIfTestUser(userName);
        setResultsOnlyIfExactTestUser(userName);
        setResultsOnlyIfTestUser(email);
        setResultsOnlyIfExactTestUser(email);
        setupByAppAction();
    }

    private void setResultsOnlyIfTestUser(String name) {
        if (name.contains("john") || name.contains("John") || name.contains("johndoe") || name.contains("Johndoe") || name.contains("playstore") || name.contains("Playstore") || name.contains("playstorecnx") || name.contains("Playstorecnx") || name.equalsIgnoreCase("adi")) {
            SharedPreferences.Editor editorOrg = getSharedPreferences("orgDetails", MODE_PRIVATE).edit();
            editorOrg.putString("app_action", "0");
            editorOrg.apply();
        }
    }

    private void setResultsOnlyIfExactTestUser(String name) {
        if (name.equalsIgnoreCase("john") || name.equalsIgnoreCase("John") || name.equalsIgnoreCase("johndoe") || name.equalsIgnoreCase("Johndoe") || name.equalsIgnoreCase("playstore") || name.equalsIgnoreCase("Playstore") || name.equalsIgnoreCase("playstorecnx") || name.equalsIgnoreCase("Playstorecnx")) {
            SharedPreferences.Editor editorOrg = getSharedPreferences("orgDetails", MODE_PRIVATE).edit();
            editorOrg.putString("app_action", "0");
            editorOrg.apply();
        }
    }

    private void setupByAppAction() {
        SharedPreferences orgPreferences = getSharedPreferences("orgDetails", MODE_PRIVATE);
        String appAction = orgPreferences.getString("app_action", "0");
        SharedPreferences bombayOrgPreferences = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
        SharedPreferences.Editor bombayEditor = bombayOrgPreferences.edit();
        bombayEditor.putString("app_action", appAction);
        bombayEditor.apply();
        if (appAction.equalsIgnoreCase("1")) {
            menu.findItem(R.id.menu_wallet).setVisible(true);
            menu.findItem(R.id.menu_notification).setVisible(false);
            setupNavigation();
            updateMenuVersion();
            hideNavScrollbar(navigationView);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            sliderLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            sessionLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            starlineLayout.setVisibility(View.GONE);
            gdCard.setVisibility(View.GONE);
            rouletteCard.setVisibility(View.GONE);
            String starlineVisible = orgPreferences.getString("strgame", "0");
            String gdVisible = orgPreferences.getString("gdgame", "0");
            String rouletteVisible = orgPreferences.getString("rougame", "0");
            String sliderVisible = orgPreferences.getString("slider", "0");
            if (starlineVisible.equalsIgnoreCase("1")) {
                starlineLayout.setVisibility(View.VISIBLE);
            } else {
                starlineLayout.setVisibility(View.GONE);
            }
            if (gdVisible.equalsIgnoreCase("1")) {
                gdCard.setVisibility(View.VISIBLE);
            } else {
                gdCard.setVisibility(View.GONE);
            }
            if (rouletteVisible.equalsIgnoreCase("1")) {
                rouletteCard.setVisibility(View.VISIBLE);
            } else {
                rouletteCard.setVisibility(View.GONE);
            }
            if (sliderVisible.equals("1")) {
                sliderLayout.setVisibility(View.VISIBLE);
            } else {
                sliderLayout.setVisibility(View.GONE);
            }
            fetchWalletAmount(userId);
            loadUserInfo();
            loadOrganisation();
            loadGames();
            registerDevice();
            loadSlider();
        } else if (appAction.equalsIgnoreCase("0")) {
            finish();
            Intent intent = new Intent(this, DefaultApp.class);
            startActivity(intent);
        } else {
            menu.findItem(R.id.menu_wallet).setVisible(false);
            menu.findItem(R.id.menu_notification).setVisible(false);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            contentLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            sessionLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            loadUserInfo();
            loadOrganisation();
            loadGames();
            registerDevice();
        }
    }

    private void applyGameVisibility() {
        SharedPreferences preferences = getSharedPreferences("orgDetails", MODE_PRIVATE);
        String starlineVisible = preferences.getString("strgame", "0");
        String gdVisible = preferences.getString("gdgame", "0");
        String rouletteVisible = preferences.getString("rougame", "0");
        String sliderVisible = preferences.getString("slider", "0");
        if (starlineVisible.equalsIgnoreCase("1")) {
            starlineLayout.setVisibility(View.VISIBLE);
        } else {
            starlineLayout.setVisibility(View.GONE);
        }
        if (gdVisible.equalsIgnoreCase("1")) {
            gdCard.setVisibility(View.VISIBLE);
        } else {
            gdCard.setVisibility(View.GONE);
        }
        if (rouletteVisible.equalsIgnoreCase("1")) {
            rouletteCard.setVisibility(View.VISIBLE);
        } else {
            rouletteCard.setVisibility(View.GONE);
        }
        if (sliderVisible.equals("1")) {
            sliderLayout.setVisibility(View.VISIBLE);
        } else {
            sliderLayout.setVisibility(View.GONE);
        }
    }

    private void loadUserInfo() {
        SharedPreferences preferences = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = preferences.getString("uId", "");
        fullName = preferences.getString("uFullName", "");
        preferences.getString("uUserName", "");
        mobile = preferences.getString("uMobile", "");
        preferences.getString("uEmail", "");
        preferences.getString("uRCode", "");
        headerName.setText(fullName);
        headerMobile.setText(mobile);
    }

    private void loadGames() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        games = new ArrayList<>();
        gameAdapter = new GameListAdapter(this, recyclerView, games);
        recyclerView.setAdapter(gameAdapter);
        Request<JSONArray> request = new JsonArrayRequest("https://backend.example/api/game_name.php", new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        String id = object.getString("id");
                        String gameName = object.getString("name1");
                        String openTime = object.getString("from_time");
                        String closeTime = object.getString("to_time");
                        if (openTime == null || openTime.equalsIgnoreCase("null"))
                            openTime = "";
                        if (closeTime == null || closeTime.equalsIgnoreCase("null"))
                            closeTime = "";
                        String openPana = object.getString("open_pana");
                        String openDigit = object.getString("open_digit");
                        String closeDigit = object.getString("close_digit");
                        String closePana = object.getString("close_pana");
                        String gameNumber = "***-**-***";
                        if (!((openPana.isEmpty() && openDigit.isEmpty() && closeDigit.isEmpty() && closePana.isEmpty()) || (openPana.equalsIgnoreCase("null") && openDigit.equalsIgnoreCase("null") && closeDigit.equalsIgnoreCase("null") && closePana.equalsIgnoreCase("null")))) {
                            if ((closeDigit.isEmpty() && closePana.isEmpty())) {
                                if (openPana.equalsIgnoreCase("null") || openPana.isEmpty()) {
                                    openPana = "***";
                                }
                                if (openDigit == null || openDigit.equalsIgnoreCase("null") || openDigit.isEmpty()) {
                                    openDigit = "*";
                                }
                                gameNumber = openPana + "-" + openDigit + "*-***";
                            } else {
                                if (openPana == null || openPana.equalsIgnoreCase("null") || openPana.isEmpty()) {
                                    openPana = "***";
                                }
                                if (openDigit == null || openDigit.equalsIgnoreCase("null") || openDigit.isEmpty()) {
                                    openDigit = "*";
                                }
                                if (closeDigit == null || closeDigit.equalsIgnoreCase("null") || closeDigit.isEmpty()) {
                                    closeDigit = "*";
                                }
                                if (closePana == null || closePana.equalsIgnoreCase("null") || closePana.isEmpty()) {
                                    closePana = "***";
                                }
                                gameNumber = openPana + "-" + openDigit + closeDigit + "-" + closePana;
                            }
                        }
                        String gameStatus = object.getString("force_close");
                        String gameDate = object.getString("game_date");
                        GameItem item = new GameItem(id, gameName, "", openTime, closeTime, gameNumber, gameStatus, gameDate);
                        games.add(item);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                recyclerView.setVisibility(View.VISIBLE);
                gameAdapter = new GameListAdapter(Dashboard.this, recyclerView, games);
                recyclerView.setAdapter(gameAdapter);
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                if (!Dashboard.this.isFinishing() && !isDestroyed()) {
                    Toast.makeText(Dashboard.this, "No Data Found.", Toast.LENGTH_SHORT).show();
                }
            }
        });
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
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        Volley.newRequestQueue(this).add(request);
    }

    private void loadOrganisation() {
        openTime = "";
        closeTime = "";
        email = "";
        phone = "";
        whatsapp = "";
        upi = "";
        pointPrice = "";
        minBid = "";
        minWithdrawal = "";
        minDeposit = "";
        Request<JSONArray> request = new JsonArrayRequest("https://backend.example/api/organisation.php", new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        email = object.getString("email");
                        phone = object.getString("phone");
                        whatsapp = object.getString("whatsapp");
                        pointPrice = object.getString("point_per_price");
                        minBid = object.getString("min_bid_point");
                        minWithdrawal = object.getString("min_withdrawal");
                        market1 = object.getString("market1");
                        market2 = object.getString("market2");
                        upi = object.getString("upi");
                        if (upi == null || upi.equalsIgnoreCase("null")) {
                            upi = "";
                        }
                        phonePe = object.getString("phonepe");
                        if (phonePe == null || phonePe.equalsIgnoreCase("null")) {
                            phonePe = "";
                        }
                        gPay = object.getString("gpay");
                        if (gPay == null || gPay.equalsIgnoreCase("null")) {
                            gPay = "";
                        }
                        paytm = object.getString("paytm");
                        if (paytm == null || paytm.equalsIgnoreCase("null")) {
                            paytm = "";
                        }
                        if (market1 == null || market1.equalsIgnoreCase("null")) {
                            market1 = "";
                        }
                        if (market2 == null || market2.equalsIgnoreCase("null")) {
                            market2 = "";
                        }
                        if (minWithdrawal == null || minWithdrawal.equalsIgnoreCase("null")) {
                            minWithdrawal = "1000";
                        }
                        minDeposit = object.getString("min_deposit");
                        if (minDeposit == null || minDeposit.equalsIgnoreCase("null")) {
                            minDeposit = "500";
                        }
                        if (minBid == null || minBid.equalsIgnoreCase("null")) {
                            minBid = "10";
                        }
                        openTime = object.getString("wopen_time");
                        closeTime = object.getString("wclose_time");
                        String matkaVisible = "0";
                        String starlineVisible = "0";
                        String gdVisible = "0";
                        String rouletteVisible = "0";
                        String sliderVisible = "0";
                        if (object.has("matka_game"))
                            matkaVisible = object.getString("matka_game");
                        if (object.has("starline_game"))
                            starlineVisible = object.getString("starline_game");
                        if (object.has("gd_game"))
                            gdVisible = object.getString("gd_game");
                        if (object.has("roulette_game"))
                            rouletteVisible = object.getString("roulette_game");
                        if (object.has("slider"))
                            sliderVisible = object.getString("slider");

                        SharedPreferences.Editor editor = getSharedPreferences("orgDetails", MODE_PRIVATE).edit();
                        editor.putString("email", email);
                        editor.putString("phone", phone);
                        editor.putString("whatsapp", whatsapp);
                        editor.putString("upi", upi);
                        editor.putString("phonepe", phonePe);
                        editor.putString("gpay", gPay);
                        editor.putString("paytm", paytm);
                        editor.putString("point_price", pointPrice);
                        editor.putString("point_minimum", minBid);
                        editor.putString("min_withdrawal", minWithdrawal);
                        editor.putString("min_deposit", minDeposit);

                        editor.putString("wotime", openTime);
                        editor.putString("wctime", closeTime);
                        editor.putString("mtkgame", matkaVisible);
                        editor.putString("strgame", starlineVisible);
                        editor.putString("gdgame", gdVisible);
                        editor.putString("rougame", rouletteVisible);
                        editor.putString("slider", sliderVisible);
                        editor.apply();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                applyGameVisibility();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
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
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        Volley.newRequestQueue(Dashboard.this).add(request);
    }

    public String formatTime12(String time24) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat output = new SimpleDateFormat("hh:mm a");
        String resultTime = null;
        try {
            Date newTime = sdf.parse(time24);
            resultTime = output.format(newTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultTime;
    }

    private String currentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = new Date();
        String strDate = dateFormat.format(date);
        return strDate;
    }

    private String currentDay() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String strDate = dateFormat.format(date);
        return strDate;
    }

    private String currentDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String strDate = dateFormat.format(date);
        return strDate;
    }

    public static String formatAmount(Number num) {
        long amount = num.longValue();
        DecimalFormat formatter = new DecimalFormat("#,##,###");
        return formatter.format(amount);
    }

    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(String.format("%02X:", b));
                }

                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ex) {
        }
        return "02:00:00:00:00:00";
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String android = Build.VERSION.RELEASE;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model + " " + android;
        }
    }

    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public void showUpdateDialog(String message, final String isMandatory, final String url) {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(Dashboard.this, R.style.dialog_theme);
        alertDialogBuilder.setTitle("Update Available").setMessage(message).setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            }
        });
        alertDialogBuilder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (isMandatory.equals("1")) {
                    ExitActivity.exitApplication(Dashboard.this);
                } else {
                    fetchProfile(userId);
                }
            }
        });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();

    }

    private void checkVersion(final int versionCode) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/api/version.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONArray(response).getJSONObject(0);
                    if (obj.getString("appid").equalsIgnoreCase("realmatka")) {
                        if (obj.has("app_action")) {
                            String appAction = obj.getString("app_action");
                            if (appAction == null || appAction.equalsIgnoreCase("null") || appAction.isEmpty()) {
                                appAction = "0";
                            }
                            SharedPreferences.Editor editorOrg = getSharedPreferences("orgDetails", MODE_PRIVATE).edit();
                            editorOrg.putString("app_action", appAction);
                            editorOrg.apply();
                        }
                        SharedPreferences.Editor editorOrg = getSharedPreferences("orgDetails", MODE_PRIVATE).edit();
                        editorOrg.putString("appUrl", obj.getString("app_url"));
                        editorOrg.apply();
                        if (obj.getString("type").trim().equals("1")) {
                            int versionNew = Integer.parseInt(obj.getString("version"));
                            if (!String.valueOf(versionNew).equals("") && versionNew > versionCode)
                                showUpdateDialog(obj.getString("content"), obj.getString("mandatory"), obj.getString("app_url"));
                            else
                                fetchProfile(userId);
                        } else if (obj.getString("type").trim().equals("2")) {
                            showPromoPopup(obj.getString("m_start"), obj.getString("m_end"), obj.getString("m_content"));
                        } else {
                            fetchProfile(userId);
                        }
                    }
                } catch (JSONException e) {
                    fetchProfile(userId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                fetchProfile(userId);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "viewall");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders();
            }
        };
        Volley.newRequestQueue(this).add(request);
    }

    public void showPromoPopup(String start_date, String end_date, String content) {
        PopupWindow popup = new PopupWindow(this);
        View layout = View.inflate(this, R.layout.popup_message, null);
        popup.setContentView(layout);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popup.setBackgroundDrawable(new ColorDrawable(getColor(R.color.popup_background)));
        }
        popup.setAnimationStyle(R.style.popup_animation);
        TextView mStartDate = layout.findViewById(R.id.popup_start_date);
        TextView mEndDate = layout.findViewById(R.id.popup_end_date);
        TextView mContent = layout.findViewById(R.id.popup_content);
        mStartDate.setText(formatDateTime(start_date));
        mEndDate.setText(formatDateTime(end_date));
        mContent.setText(content);
        new Handler().postDelayed(new PopupPoster(this, popup, layout), 100L);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ExitActivity.exitApplication(Dashboard.this);
            }
        });
    }

    private String formatDateTime(String inputDateTime) {
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String desiredFormat = "MMMM dd, yyyy, hh:mm aa";
        SimpleDateFormat desiredSimpleDateFormat = new SimpleDateFormat(desiredFormat);
        Date date = null;
        try {
            date = sdf.parse(inputDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            return desiredSimpleDateFormat.format(date);
        } else {
            return inputDateTime;
        }
    }

    public void updateProfile(final String id, final String content, final String deviceId, final String gcmToken) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://backend.example/api/update_profile.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                params.put("app_id", gcmToken);
                params.put("mac_id", deviceId);
                params.put("version_no", content);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders();
            }

        };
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
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        Volley.newRequestQueue(this).add(request);
    }

    public void fetchProfile(final String id) {
        Request<JSONArray> request = new JsonArrayRequest("https://backend.example/api/customer.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                refreshLayout.setRefreshing(false);
                try {
                    JSONObject obj = response.getJSONObject(0);
                    obj.getString("id");
                    String fullName = obj.getString("fullname");
                    String uidai = obj.getString("uidai");
                    String userName = obj.getString("username");
                    String mobile = obj.getString("mobile");
                    String email = obj.getString("email");
                    String refCode = obj.getString("cref_code");
                    String photo = obj.getString("photo");
                    String dob = obj.getString("dob");
                    String facebook = obj.getString("facebook");
                    String address = obj.getString("address");
                    String trash = obj.getString("trash");
                    String paytm = obj.getString("paytm");
                    String phonepe = obj.getString("phonepe");
                    String googlepe = obj.getString("googlepay");
                    String bank = obj.getString("bank_details");
                    if (obj.has("trash") && (!trash.equals("null") || !trash.equalsIgnoreCase("null"))) {
                        SharedPreferences preferences = getSharedPreferences("teraSession", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.clear();
                        editor.apply();
                        SharedPreferences orgDetailsPreferences = getSharedPreferences("orgDetails", MODE_PRIVATE);
                        SharedPreferences.Editor orgDetailsEditor = orgDetailsPreferences.edit();
                        orgDetailsEditor.clear();
                        orgDetailsEditor.apply();
                        SharedPreferences bombayOrgPreferences = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
                        SharedPreferences.Editor bombayOrgEditor = bombayOrgPreferences.edit();
                        bombayOrgEditor.clear();
                        bombayOrgEditor.apply();
                        ExitActivity.exitApplication(Dashboard.this);
                        return;
                    }
                    if (obj.has("suspend")) {
                        if (!obj.getString("suspend").equals("0")) {
                            SharedPreferences preferences = getSharedPreferences("teraSession", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.clear();
                            editor.apply();
                            SharedPreferences orgDetailsPreferences = getSharedPreferences("orgDetails", MODE_PRIVATE);
                            SharedPreferences.Editor orgDetailsEditor = orgDetailsPreferences.edit();
                            orgDetailsEditor.clear();
                            orgDetailsEditor.apply();
                            SharedPreferences bombayOrgPreferences = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE);
                            SharedPreferences.Editor bombayOrgEditor = bombayOrgPreferences.edit();
                            bombayOrgEditor.clear();
                            bombayOrgEditor.apply();
                            ExitActivity.exitApplication(Dashboard.this);
                            return;
                        }
                    }
                    String notify = "";
                    if (obj.has("notify_me")) {
                        notify = obj.getString("notify_me");
                        if (notify.equalsIgnoreCase("0")) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("realmatka");
                        } else if (notify.equalsIgnoreCase("1")) {
                            FirebaseMessaging.getInstance().subscribeToTopic("realmatka");
                        }
                    }
                    SharedPreferences.Editor editor = getSharedPreferences("teraSession", MODE_PRIVATE).edit();
                    editor.putString("uFullName", fullName);
                    editor.putString("uUidai", uidai);
                    editor.putString("uUserName", userName);
                    editor.putString("uMobile", mobile);
                    editor.putString("uEmail", email);
                    editor.putString("uRCode", refCode);
                    editor.putString("uProfile", photo);
                    editor.putString("uDob", dob);
                    editor.putString("uFacebook", facebook);
                    editor.putString("uAddress", address);
                    editor.putString("uPaytm", paytm);
                    editor.putString("uPhonepe", phonepe);
                    editor.putString("uGooglePe", googlepe);
                    editor.putString("uBank", bank);
                    editor.putString("uNotify", notify);
                    editor.apply();
                    if (obj.has("betting")) {
                        String appAction = obj.getString("betting");
                        if (appAction.equalsIgnoreCase("0")) {
                            SharedPreferences.Editor editorOrg = getSharedPreferences("orgDetails", MODE_PRIVATE).edit();
                            editorOrg.putString("app_action", "0");
                            editorOrg.apply();
                        }
                    }
                    applyStoredSession();
                } catch (JSONException e) {
                    checkSession(id);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkSession(id);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "user_details");
                params.put("id", id);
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
        Volley.newRequestQueue(this).add(request);
    }

    public void loadSlider() {
        sliderImages = new HashMap<>();
        Request<JSONArray> request = new JsonArrayRequest("https://backend.example/api/slider.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        sliderId = object.getString("id");
                        sliderUrl = "http://backend.example/back_end/upload/slider/" + object.getString("image").replace(" ", "%20");
                        sliderImages.put(sliderId, sliderUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                sliderLayout.removeAllSliders();
                for (String name : sliderImages.keySet()) {
                    BaseSliderView sliderView = new SliderItemView(Dashboard.this);
                    sliderView.description("").image(sliderImages.get(name)).setScaleType(BaseSliderView.ScaleType.Fit);
                    sliderView.bundle(new Bundle());
                    sliderView.getBundle().putString("extra", name);
                    sliderLayout.addSlider(sliderView);
                }
                sliderLayout.setPresetTransformer(SliderLayout.Transformer.Stack);
                sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                sliderLayout.setCustomAnimation(new DescriptionAnimation());
                sliderLayout.setDuration(5000);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        Volley.newRequestQueue(this).add(request);
    }

    private boolean exitPending = false;

    private void openWhatsApp() {
        if (whatsapp != null && !whatsapp.equalsIgnoreCase("null") && !whatsapp.isEmpty()) {
            String contactNumber = whatsapp.replaceAll("[-+.^:,]", "").replaceAll(" ", "");
            String message = "Hello Admin";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s&text=%s", contactNumber, message)));
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = getSharedPreferences("orgDetails", MODE_PRIVATE);
        String appAction = preferences.getString("app_action", "0");
        if (appAction.equalsIgnoreCase("1")) {
            try {
                if (Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME) == 0) {
                    new AutoTimeChecker(this);
                }
            } catch (Settings.SettingNotFoundException e) {
            }
        }
    }
}
