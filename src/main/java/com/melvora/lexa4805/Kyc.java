/*
 * Edits a user's payout details (Paytm, Google Pay, PhonePe, bank account) or address, showing
 * only the sections chosen by the type extra. onCreate fills the inputs from the teraSession
 * preferences and splits the stored bank string back into holder, number and IFSC. The save button
 * copies the inputs into fields, and submitPaymentDetails posts them. On a parsed reply it calls
 * loadUserDetails, which fetches the customer record and rewrites the session keys that onCreate
 * reads. Back and the home arrow go to the activity named in the from extra, or to Dashboard by
 * default.
 */
package com.melvora.lexa4805;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melvora.lexa4801.ExitActivity;
import com.naya.devamapp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chart.JsonArrayRequest;
import app.chart.JsonHolder;
import app.chart.NetworkUtil;
import app.chart.SessionHelper;

public class Kyc extends AppCompatActivity {
    TextView statusText;
    EditText paytmInput, googlePayInput, phonePeInput, addressInput, accountHolderInput, accountNumberInput, ifscCodeInput;
    LinearLayout paytmLayout, googlePayLayout, phonePeLayout, bankLayout, addressLayout;
    Button saveButton;
    /**
     * The plain names hold values copied from the inputs on save and read by getParams; the saved
     * ones hold session values loaded in onCreate. googlePay starts null, but the save button sets
     * it before any submit.
     */
    String
            paytm = "",
            googlePay,
            savedPaytm = "",
            savedPhonePe = "",
            savedGooglePay = "",
            savedBankDetails = "",
            savedAddress = "",
            type = "",
            phonePe = "",
            address = "",
            bankDetails = "",
            userId = "";

    /**
     * Resolves the back target by class name: the from extra if present, otherwise Dashboard;
     * History, for example, passes com.melvora.lexa4805.History. A name that does not resolve ends
     * in finish(), so the user still leaves this screen.
     */
    private void navigateBack() {
        String backActivity = "com.melvora.lexa4804.Dashboard";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("from"))
            backActivity = getIntent().getStringExtra("from");
        try {
            Class<?> destination = Class.forName(backActivity);
            startActivity(new Intent(Kyc.this, destination));
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        } catch (ClassNotFoundException ex) {
            finish();
        }
    }

    /**
     * Runs only for enabled, focusable editors. post defers the keyboard request until the current
     * touch event has been handled, so it applies to the view now taking focus.
     */
    private void showKeyboard(final EditText editor) {
        if (editor.isEnabled() && editor.isFocusable()) {
            editor.post(new Runnable() {
                @Override
                public void run() {
                    // Fetched from the application context each time the posted task runs;
                    // SHOW_IMPLICIT marks the request as not explicitly asked for by the user.
                    InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    private void submitPaymentDetails() {
        // The dialog is dismissed in both the success and the error listener, so every finished
        // request clears it.
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.progressDialogTheme);
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/api/kyc.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                JsonHolder parser = new JsonHolder(s);
                JSONObject object = parser.getJson();
                Toast toast;
                try {
                    // The server's error field is compared as the string false; any other value
                    // shows the server's msg instead.
                    if (object.getString("error").equals("false"))
                        toast = Toast.makeText(Kyc.this, "Payment Method Added Successfully.", Toast.LENGTH_SHORT);
                    else
                        toast = Toast.makeText(Kyc.this, object.getString("msg"), Toast.LENGTH_SHORT);
                    toast.show();
                    // Reloads the customer record after any parsed reply, success or not, so the
                    // session follows the server; a JSONException skips both the toast and the
                    // reload.
                    loadUserDetails(userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only closes the dialog; no message is shown and no reload
                // happens.
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Auth headers come from SessionHelper, whose context is set at the start of
                // onCreate.
                return SessionHelper.getAuthHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley builds the form body from this map when sending, so it carries the field
                // values as the save button last set them.
                Map<String, String> body = new HashMap<>();
                body.put("type", "edit");
                body.put("id", userId);
                body.put("googlepay", googlePay);
                body.put("phonepe", phonePe);
                body.put("paytm", paytm);
                // bank_details is the single labelled string built on save, the same format
                // onCreate splits apart.
                body.put("bank_details", bankDetails);
                body.put("address", address);
                return body;
            }
        };
        Volley.newRequestQueue(this).add(request);

    }

    /**
     * Fetches the customer row for id and mirrors it into teraSession; the uId key itself is never
     * rewritten here.
     */
    public void loadUserDetails(final String id) {

        Request<JSONArray> request = new JsonArrayRequest("https://app.example/api/customer.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                try {
                    // Only the first array element is used. Every key is read before anything is
                    // written, so an empty array or one missing key throws, the exception is
                    // swallowed, and the session is left as it was.
                    JSONObject object = array.getJSONObject(0);
                    String
                            _id = object.getString("id"),
                            _name = object.getString("fullname"),
                            _uidai = object.getString("uidai"),
                            _username = object.getString("username"),
                            _mobile = object.getString("mobile"),
                            _email = object.getString("email"),
                            _cref = object.getString("cref_code"),
                            _photo = object.getString("photo"),
                            _dob = object.getString("dob"),
                            _facebook = object.getString("facebook"),
                            _address = object.getString("address"),
                            _trash = object.getString("trash"),
                            _paytm = object.getString("paytm"),
                            _phonepe = object.getString("phonepe"),
                            _gpe = object.getString("googlepay"),
                            _bank = object.getString("bank_details"),
                            _notifyme = object.getString("notify_me");

                    // trash flag set: clear the stored data and leave the app
                    if (!_trash.equals("null") || !_trash.equalsIgnoreCase("null")) {


                        // The branch is skipped only when trash is exactly lowercase null; values
                        // such as 1, an empty string or NULL in capitals all enter it. All three
                        // preference files are cleared before exiting.
                        SharedPreferences.Editor sessionEditor = getSharedPreferences("teraSession", MODE_PRIVATE).edit();
                        sessionEditor.clear();
                        sessionEditor.apply();

                        SharedPreferences.Editor orgEditor = getSharedPreferences("orgDetails", MODE_PRIVATE).edit();
                        orgEditor.clear();
                        orgEditor.apply();

                        SharedPreferences.Editor bombayOrgEditor = getSharedPreferences("bombayOrgDetails", MODE_PRIVATE).edit();
                        bombayOrgEditor.clear();
                        bombayOrgEditor.apply();

                        ExitActivity.exitApplication(Kyc.this);
                        // Returning here stops the writes below from refilling teraSession after
                        // it was cleared.
                        return;
                    }

                    // These are the same keys onCreate reads on the next visit; apply writes them
                    // asynchronously.
                    SharedPreferences.Editor sEdit = getSharedPreferences("teraSession", MODE_PRIVATE).edit();
                    sEdit.putString("uFullName", _name);
                    sEdit.putString("uUidai", _uidai);
                    sEdit.putString("uUserName", _username);
                    sEdit.putString("uMobile", _mobile);
                    sEdit.putString("uEmail", _email);
                    sEdit.putString("uRCode", _cref);
                    sEdit.putString("uProfile", _photo);
                    sEdit.putString("uDob", _dob);
                    sEdit.putString("uFacebook", _facebook);
                    sEdit.putString("uPaytm", _paytm);
                    sEdit.putString("uPhonepe", _phonepe);
                    sEdit.putString("uGooglePe", _gpe);
                    sEdit.putString("uBank", _bank);
                    sEdit.putString("uAddress", _address);
                    sEdit.apply();

                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postData = new HashMap<>();
                // type user_details selects the customer lookup; id is the method argument,
                // captured as final for this anonymous class.
                postData.put("type", "user_details");
                postData.put("id", id);
                return postData;
            }
        };
        // Gives each attempt a 500000 ms timeout, and retry rethrows, so a failure is reported
        // without another try.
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
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling with navigateBack, so the from extra picks the
        // destination.
        navigateBack();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first, as in the other screens, so SessionHelper has a context before any request
        // made below.
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences session = getSharedPreferences("teraSession", MODE_PRIVATE);
        // uId is the one key loadUserDetails does not rewrite; it identifies the user in both
        // requests.
        userId = session.getString("uId", "");
        savedPaytm = session.getString("uPaytm", "");
        savedPhonePe = session.getString("uPhonepe", "");
        savedGooglePay = session.getString("uGooglePe", "");
        savedBankDetails = session.getString("uBank", "");
        savedAddress = session.getString("uAddress", "");
        // loadUserDetails stores getString results, so a JSON null arrives as the text null. Such
        // values, in any case, are shown as empty.
        if (savedPaytm == null || savedPaytm.equalsIgnoreCase("null"))
            savedPaytm = "";
        if (savedPhonePe == null || savedPhonePe.equalsIgnoreCase("null"))
            savedPhonePe = "";
        if (savedGooglePay == null || savedGooglePay.equalsIgnoreCase("null"))
            savedGooglePay = "";
        if (savedBankDetails == null || savedBankDetails.equalsIgnoreCase("null"))
            savedBankDetails = "";
        if (savedAddress == null || savedAddress.equalsIgnoreCase("null"))
            savedAddress = "";

        paytmLayout = findViewById(R.id.paytmLayout);
        googlePayLayout = findViewById(R.id.googlePayLayout);
        phonePeLayout = findViewById(R.id.phonePeLayout);
        bankLayout = findViewById(R.id.bankLayout);
        addressLayout = findViewById(R.id.addressLayout);
        statusText = findViewById(R.id.statusText);
        paytmInput = findViewById(R.id.paytmInput);
        googlePayInput = findViewById(R.id.googlePayInput);
        phonePeInput = findViewById(R.id.phonePeInput);
        addressInput = findViewById(R.id.addressInput);
        saveButton = findViewById(R.id.saveButton);
        accountHolderInput = findViewById(R.id.accountHolderInput);
        accountNumberInput = findViewById(R.id.accountNumberInput);
        ifscCodeInput = findViewById(R.id.ifscCodeInput);

        paytmInput.setText(savedPaytm);
        phonePeInput.setText(savedPhonePe);
        googlePayInput.setText(savedGooglePay);
        // Relies on the labelled layout the save button writes, with all three labels present in
        // this order. Holder and number are cut from just after their 16-character labels up to
        // the next label, and IFSC runs from after the 11-character Ifsc Code : label to the end.
        // Example: Account Holder : AB, newline, Account Number : 123, newline, Ifsc Code : XY01
        // yields AB, 123 and XY01 once trim removes the spaces and newlines.
        if (!savedBankDetails.isEmpty()) {
            String accountHolder = savedBankDetails;
            accountHolder = accountHolder.substring(accountHolder.indexOf("Account Holder :") + 16, savedBankDetails.indexOf("Account Number :")).trim();
            String accountNumber = savedBankDetails;
            accountNumber = accountNumber.substring(accountNumber.indexOf("Account Number :") + 16, savedBankDetails.indexOf("Ifsc Code :")).trim();
            String ifscCode = savedBankDetails;
            ifscCode = ifscCode.substring(ifscCode.indexOf("Ifsc Code :") + 11).trim();
            accountHolderInput.setText(accountHolder);
            accountNumberInput.setText(accountNumber);
            ifscCodeInput.setText(ifscCode);
        }
        addressInput.setText(savedAddress);
        // Status depends only on the four payment values and ignores the address; a saved Paytm id
        // alone gives Details Added.
        if (savedPaytm.equals("") && savedPhonePe.equals("") && savedGooglePay.equals("") && savedBankDetails.equals("")) {
            statusText.setText("Details Pending");
            statusText.setTextColor(getResources().getColor(R.color.detailsPending));
        } else {
            statusText.setText("Details Added");
            statusText.setTextColor(getResources().getColor(R.color.detailsAdded));
        }
        // type defaults to empty. An absent or unrecognised value matches no branch below, which
        // leaves section visibility as the layout defines it and the title unchanged.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("type")) {
            type = getIntent().getStringExtra("type");
        }
        // Comparisons ignore case, so Bank or BANK also select the bank section.
        if (type.equalsIgnoreCase("address")) {
            paytmLayout.setVisibility(View.GONE);
            googlePayLayout.setVisibility(View.GONE);
            phonePeLayout.setVisibility(View.GONE);
            bankLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle("Address Details");
        } else if (type.equalsIgnoreCase("bank")) {
            paytmLayout.setVisibility(View.GONE);
            googlePayLayout.setVisibility(View.GONE);
            phonePeLayout.setVisibility(View.GONE);
            bankLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            getSupportActionBar().setTitle("Bank Details");
        } else if (type.equalsIgnoreCase("paytm")) {
            paytmLayout.setVisibility(View.VISIBLE);
            googlePayLayout.setVisibility(View.GONE);
            phonePeLayout.setVisibility(View.GONE);
            bankLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
            getSupportActionBar().setTitle("Paytm Details");
        } else if (type.equalsIgnoreCase("gpay")) {
            paytmLayout.setVisibility(View.GONE);
            googlePayLayout.setVisibility(View.VISIBLE);
            phonePeLayout.setVisibility(View.GONE);
            bankLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
            getSupportActionBar().setTitle("Google Pay Details");
        } else if (type.equalsIgnoreCase("pnpe")) {
            paytmLayout.setVisibility(View.GONE);
            googlePayLayout.setVisibility(View.GONE);
            phonePeLayout.setVisibility(View.VISIBLE);
            bankLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
            getSupportActionBar().setTitle("Phonepe Details");
        } else if (type.equalsIgnoreCase("all")) {
            paytmLayout.setVisibility(View.VISIBLE);
            googlePayLayout.setVisibility(View.VISIBLE);
            phonePeLayout.setVisibility(View.VISIBLE);
            bankLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            getSupportActionBar().setTitle("Payment Method");
        }
        // Each touch listener returns false, so the EditText still handles the touch itself and
        // takes focus and the cursor.
        paytmInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(paytmInput);
                return false;
            }
        });
        googlePayInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(googlePayInput);
                return false;
            }
        });
        phonePeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(phonePeInput);
                return false;
            }
        });
        accountHolderInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(accountHolderInput);
                return false;
            }
        });
        accountNumberInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(accountNumberInput);
                return false;
            }
        });
        ifscCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(ifscCodeInput);
                return false;
            }
        });
        addressInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(addressInput);
                return false;
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inputs are read even when offline, so the fields hold the latest text, but only
                // an online device submits.
                boolean isOnline = NetworkUtil.isOnline(Kyc.this.getBaseContext());
                paytm = paytmInput.getText().toString().trim();
                googlePay = googlePayInput.getText().toString().trim();
                phonePe = phonePeInput.getText().toString().trim();
                address = addressInput.getText().toString().trim();
                String accountHolder, accountNumber, ifscCode;
                accountHolder = accountHolderInput.getText().toString().trim();
                accountNumber = accountNumberInput.getText().toString().trim();
                ifscCode = ifscCodeInput.getText().toString().trim();
                // Example: AB, 123 and XY01 give Account Holder : AB\nAccount Number : 123\nIfsc
                // Code : XY01, which onCreate parses back. Even with every bank box empty, the
                // labels are still sent.
                bankDetails = "Account Holder : " + accountHolder + "\nAccount Number : " + accountNumber + "\nIfsc Code : " + ifscCode;
                if (!isOnline) {
                    // Offline, nothing is posted and the session is left untouched.
                    Toast.makeText(Kyc.this, getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
                } else {
                    submitPaymentDetails();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
        }
        // Returns true for every menu item, consuming it; only the home arrow navigates.
        return true;
    }
}
