package com.melvora.lexa4804;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.melvora.lexa4805.GameHistory1;
import com.melvora.lexa4805.GameHistory2;
import com.melvora.lexa4805.GameHistory3;
import com.melvora.lexa4805.GameHistory4;
import com.melvora.lexa4805.Kyc;
import com.suke.widget.SwitchButton;

import d1.n_2;
import d1.p_2;
import d1.r_2;
import d1.u_2;

import e.d_2;

import e1.m_2;
import e1.o_2;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiHelper;
import parser.ResponseParser;
import res.AnimRes;
import res.IdRes;
import res.LayoutRes;
import res.MenuRes;
import res.StringRes;

public class Profile extends d_2 {

    TextView nameText, mobileText, emailText, changePasswordButton, usernameText, walletAmountText, walletBadgeText;
    EditText newPasswordInput, confirmPasswordInput;
    ProgressBar progressBar;
    String mobile, email, userId, fullName, dob, facebook, address, notify, userName;
    SwitchButton notifySwitch;
    double walletBalance = 0;
    ImageView avatarImage;

    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(getBaseContext(), Dashboard.class));
        overridePendingTransition(AnimRes.back_enter, AnimRes.back_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ApiHelper.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_profile);

        final SharedPreferences user = getSharedPreferences("teraSession", 0);
        userId = user.getString("uId", "");

        fullName = user.getString("uFullName", "");
        userName = user.getString("uUserName", "");
        mobile = user.getString("uMobile", "");
        email = user.getString("uEmail", "");
        user.getString("uProfile", "");
        dob = user.getString("uDob", "");
        facebook = user.getString("uFacebook", "");
        address = user.getString("uAddress", "");
        notify = user.getString("uNotify", "0");
        notifySwitch = findViewById(IdRes.notify_switch);
        notifySwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    updateNotifyPreference(userId, "1");
                } else {
                    FirebaseMessaging.getInstance().B("realmatka");
                    updateNotifyPreference(userId, "0");
                }
            }
        });

        if (notify.equalsIgnoreCase("1")) {
            notifySwitch.setChecked(true);
        } else {
            FirebaseMessaging.getInstance().B("realmatka");
            notifySwitch.setChecked(false);
        }

        if (fullName.equalsIgnoreCase("null"))
            fullName = "";

        if (userName.equalsIgnoreCase("null"))
            userName = "";

        if (mobile.equalsIgnoreCase("null"))
            mobile = "";

        if (email.equalsIgnoreCase("null"))
            email = "";

        if (dob.equalsIgnoreCase("null"))
            dob = "";

        if (facebook.equalsIgnoreCase("null"))
            facebook = "";

        if (address.equalsIgnoreCase("null"))
            address = "";

        walletAmountText = findViewById(IdRes.wallet_amount_text);

        avatarImage = findViewById(IdRes.avatar_image);

        nameText = findViewById(IdRes.name_text);
        mobileText = findViewById(IdRes.mobile_text);
        emailText = findViewById(IdRes.email_text);
        usernameText = findViewById(IdRes.username_text);

        nameText.setText(fullName);
        mobileText.setText(mobile);
        emailText.setText(email);
        usernameText.setText(userName);

        changePasswordButton = findViewById(IdRes.change_password_button);
        progressBar = findViewById(IdRes.progress_bar);

        newPasswordInput = findViewById(IdRes.new_password_input);
        newPasswordInput.setEnabled(false);
        confirmPasswordInput = findViewById(IdRes.confirm_password_input);
        confirmPasswordInput.setEnabled(false);

        if (!fullName.isEmpty()) {
            fullName = fullName.trim();
        }

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = newPasswordInput.getText().toString();
                String confirmPassword = confirmPasswordInput.getText().toString();

                if (newPassword.equals("")) {
                    hideKeyboard();
                    Toast.makeText(Profile.this, getString(StringRes.new_password_required), Toast.LENGTH_SHORT).show();
                    newPasswordInput.setCursorVisible(true);
                    newPasswordInput.requestFocus();
                } else if (confirmPassword.equals("")) {
                    hideKeyboard();
                    Toast.makeText(Profile.this, getString(StringRes.confirm_password_required), Toast.LENGTH_SHORT).show();
                    confirmPasswordInput.setCursorVisible(true);
                    confirmPasswordInput.requestFocus();
                } else if (newPassword.equals(confirmPassword)) {
                    hideKeyboard();
                    changePassword(userId, newPassword);
                } else {
                    hideKeyboard();
                    Toast.makeText(Profile.this, getString(StringRes.password_mismatch), Toast.LENGTH_SHORT).show();
                    confirmPasswordInput.setCursorVisible(true);
                    confirmPasswordInput.requestFocus();
                }
            }
        });

        CardView profileEditPageButton = findViewById(IdRes.edit_profile_card);
        profileEditPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Profile.this, MProfile.class);
                startActivity(intent);
                overridePendingTransition(AnimRes.open_transition, AnimRes.open_transition);
            }
        });

        CardView standardGameReportCard = findViewById(IdRes.standard_history_card);

        CardView starlineGameReportCard = findViewById(IdRes.starline_history_card);

        CardView galiGameReportCard = findViewById(IdRes.gali_history_card);

        CardView rouletteGameReportCard = findViewById(IdRes.roulette_history_card);


        //visibility management
        SharedPreferences shared4 = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
        String mtkGameVr = shared4.getString("mtkgame", "0");
        String strGameVr = shared4.getString("strgame", "0");
        String gdGameVr = shared4.getString("gdgame", "0");
        String rouGameVr = shared4.getString("rougame", "0");

        if (mtkGameVr.equalsIgnoreCase("1")) {
            standardGameReportCard.setVisibility(View.VISIBLE);
        } else {
            standardGameReportCard.setVisibility(View.GONE);
        }
        if (strGameVr.equalsIgnoreCase("1")) {
            starlineGameReportCard.setVisibility(View.VISIBLE);
        } else {
            starlineGameReportCard.setVisibility(View.GONE);
        }
        if (gdGameVr.equalsIgnoreCase("1")) {
            galiGameReportCard.setVisibility(View.VISIBLE);
        } else {
            galiGameReportCard.setVisibility(View.GONE);
        }
        if (rouGameVr.equalsIgnoreCase("1")) {
            rouletteGameReportCard.setVisibility(View.VISIBLE);
        } else {
            rouletteGameReportCard.setVisibility(View.GONE);
        }

        standardGameReportCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Profile.this, GameHistory1.class);
                intent.putExtra("gameId", "");
                intent.putExtra("gameTitle", "Standard Bid History");
                intent.putExtra("from", "com.melvora.lexa4804.Profile");
                startActivity(intent);
                overridePendingTransition(AnimRes.open_transition, AnimRes.open_transition);

            }
        });

        starlineGameReportCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Profile.this, GameHistory2.class);
                intent.putExtra("gameId", "");
                intent.putExtra("gameTitle", "Starline Bid History");
                intent.putExtra("gameMarketKey", "1");
                intent.putExtra("gameMarketTitle", "Starline Games");
                intent.putExtra("from", "com.melvora.lexa4804.Profile");
                startActivity(intent);
                overridePendingTransition(AnimRes.open_transition, AnimRes.open_transition);

            }
        });

        galiGameReportCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Profile.this, GameHistory4.class);
                intent.putExtra("gameId", "");
                intent.putExtra("gameTitle", "GaliDesawar Bid History");
                intent.putExtra("from", "com.melvora.lexa4804.Profile");
                startActivity(intent);
                overridePendingTransition(AnimRes.open_transition, AnimRes.open_transition);

            }
        });

        rouletteGameReportCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Profile.this, GameHistory3.class);
                intent.putExtra("gameId", "");
                intent.putExtra("gameTitle", "Roulette Bid History");
                intent.putExtra("from", "com.melvora.lexa4804.Profile");
                startActivity(intent);
                overridePendingTransition(AnimRes.open_transition, AnimRes.open_transition);

            }
        });

        confirmPasswordInput.setEnabled(true);
        newPasswordInput.setEnabled(true);

        CardView transactionCard = findViewById(IdRes.transaction_card);
        LinearLayout transactionCardLayout = findViewById(IdRes.transaction_card_layout);
        ImageButton transactionCardToggle = findViewById(IdRes.transaction_card_toggle);

        transactionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transactionCardLayout.getVisibility() == View.GONE) {
                    transactionCardLayout.setVisibility(View.VISIBLE);
                    transactionCardToggle.setRotation(90);
                } else {
                    transactionCardLayout.setVisibility(View.GONE);
                    transactionCardToggle.setRotation(0);
                }

            }
        });

        CardView bank = findViewById(IdRes.bank_card);
        bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Profile.this, Kyc.class);
                intent.putExtra("from", "com.melvora.lexa4804.Profile");
                intent.putExtra("type", "bank");
                startActivity(intent);
                overridePendingTransition(AnimRes.open_transition, AnimRes.open_transition);
            }
        });

        CardView paytm = findViewById(IdRes.paytm_card);
        paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Profile.this, Kyc.class);
                intent.putExtra("from", "com.melvora.lexa4804.Profile");
                intent.putExtra("type", "paytm");
                startActivity(intent);
                overridePendingTransition(AnimRes.open_transition, AnimRes.open_transition);
            }
        });

        CardView gPay = findViewById(IdRes.gpay_card);
        gPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Profile.this, Kyc.class);
                intent.putExtra("from", "com.melvora.lexa4804.Profile");
                intent.putExtra("type", "gpay");
                startActivity(intent);
                overridePendingTransition(AnimRes.open_transition, AnimRes.open_transition);
            }
        });

        CardView phonePe = findViewById(IdRes.phonepe_card);
        phonePe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Profile.this, Kyc.class);
                intent.putExtra("from", "com.melvora.lexa4804.Profile");
                intent.putExtra("type", "pnpe");
                startActivity(intent);
                overridePendingTransition(AnimRes.open_transition, AnimRes.open_transition);
            }
        });


        String initials = "";
        if(!fullName.isEmpty()){

            initials = fullName.toUpperCase();
            initials = getInitials(initials);
        }

        c1.a_2 drawable = c1.a_2.a()
                .d()
                .c(60)
                .f(60)
                .e(16)
                .a()
                .b(initials,Color.parseColor("#b07f29"));
        avatarImage.setImageDrawable(drawable);


        loadWalletBalance(userId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.wallet_menu, menu);

        final MenuItem menuItem = menu.findItem(IdRes.wallet_menu_item);
        menuItem.setVisible(true);

        View actionView = menuItem.getActionView();
        walletBadgeText = actionView.findViewById(IdRes.wallet_badge_text);

        updateWalletView();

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
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            startActivity(new Intent(getBaseContext(), Dashboard.class));
            overridePendingTransition(AnimRes.back_enter, AnimRes.back_exit);
        }

        return super.onOptionsItemSelected(item);
    }

    private void changePassword(String userId, String password) {
        changePasswordButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        n_2<String> stringRequest = new m_2(1,
                "http://service.example/api/customer.php",
                new p_2.b_2<String>() {
                    @Override
                    public void a(String response) {
                        changePasswordButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        ResponseParser responseParser = new ResponseParser(response);
                        JSONObject parsedResponseObj = responseParser.getJsonObject();

                        try {
                            if (parsedResponseObj.has("error") && parsedResponseObj.getString("error").equals("false")) {
                                Toast.makeText(Profile.this, parsedResponseObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                if (parsedResponseObj.has("msg"))
                                    Toast.makeText(Profile.this, parsedResponseObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                    }
                },
                new p_2.a_2() {
                    @Override
                    public void a(u_2 error) {
                        changePasswordButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(Profile.this, error.toString(), Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            public Map<String, String> n() {
                return ApiHelper.getHeaders();
            }

            @Override
            protected Map<String, String> p() {
                Map<String, String> passingParams = new HashMap<>();
                passingParams.put("type", "change_pass");
                passingParams.put("id", userId);
                passingParams.put("password", password);
                return passingParams;
            }
        };
        stringRequest.L(new r_2() {
            @Override
            public int b() {
                return 50000;
            }

            @Override
            public int c() {
                return 50000;
            }

            @Override
            public void a(u_2 error) {

            }
        });
        o_2.a(this).a(stringRequest);
    }

    private void hideKeyboard() {
        //Hide keyboard
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void loadWalletBalance(final String userId) {
        n_2<String> stringRequest = new m_2(1,
                "http://service.example/api/check_avail_amount.php",
                new p_2.b_2<String>() {
                    @Override
                    public void a(String response) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            String msgContent = "0.0";
                            if (responseObj.has("avail_amount")) {
                                msgContent = responseObj.getString("avail_amount").trim();
                                walletAmountText.setText("\u20B9" + formatAmount(Double.valueOf(msgContent)));
                            }
                            try {
                                walletBalance = Double.parseDouble(msgContent);
                            } catch (NumberFormatException e) {
                            }
                            updateWalletView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new p_2.a_2() {
                    @Override
                    public void a(u_2 error) {
                    }
                }) {
            @Override
            public Map<String, String> n() {
                return ApiHelper.getHeaders();
            }

            @Override
            protected Map<String, String> p() {
                Map<String, String> passingParams = new HashMap<>();
                passingParams.put("type", "wallet");
                passingParams.put("user_id", userId);
                return passingParams;
            }
        };
        stringRequest.L(new r_2() {
            @Override
            public int b() {
                return 5000000;
            }

            @Override
            public int c() {
                return 5000000;
            }

            @Override
            public void a(u_2 error) {
            }
        });
        o_2.a(getBaseContext()).a(stringRequest);
    }

    public static String formatAmount(Number amount) {
        long val = amount.longValue();
        return new DecimalFormat("#,##,###").format(val);
    }

    private void updateWalletView() {
        if (walletBadgeText != null) {
            if (walletBalance == 0) {
                if (walletBadgeText.getVisibility() == View.GONE)
                    return;
                walletBadgeText.setVisibility(View.GONE);
            } else {
                walletBadgeText.setText(formatAmount(walletBalance));
                if (walletBadgeText.getVisibility() == View.VISIBLE)
                    return;
                walletBadgeText.setVisibility(View.VISIBLE);
            }
        }
    }

    public static String getInitials(String name) {
        String initials = "";
        if (name != null && !name.isEmpty()) {
            name = name.replaceAll("[.,]","");//Remove all . and ,
            if (name != null && !name.isEmpty()) {
                StringBuilder initialsBuilder = new StringBuilder();
                for (String namePart : name.split(" ")) {
                    if (!namePart.isEmpty())
                        initialsBuilder.append(namePart.charAt(0));//character at 0 position
                }
                initials = initialsBuilder.toString();
            }
        }
        return initials;
    }

    public void updateNotifyPreference(String userId, String allow) {
        n_2<String> stringRequest = new m_2(1,
                "http://service.example/api/notify_me.php",
                new p_2.b_2<String>() {
                    @Override
                    public void a(String response) {

                    }
                },
                new p_2.a_2() {
                    @Override
                    public void a(u_2 error) {
                    }
                }) {
            @Override
            public Map<String, String> n() {
                return ApiHelper.getHeaders();
            }

            @Override
            protected Map<String, String> p() {
                Map<String, String> passingParams = new HashMap<>();
                passingParams.put("id", userId);
                passingParams.put("notify_me", allow);
                return passingParams;
            }
        };
        stringRequest.L(new r_2() {
            @Override
            public int b() {
                return 50000;
            }

            @Override
            public int c() {
                return 50000;
            }

            @Override
            public void a(u_2 error) {
            }
        });
        o_2.a(this).a(stringRequest);
    }
}
