/*
 * Shows the organisation's contact details and lets the user call, open a WhatsApp chat or send an
 * email. onCreate reads the saved session, shows the app version, sets the icons and click
 * handlers, then calls loadContacts. loadContacts fetches a JSON array and fills the phone, email
 * and whatsapp fields and their views. The click handlers read those fields, so until the response
 * is parsed they see the empty strings set by loadContacts and do nothing. Back and the home arrow
 * both open Dashboard and finish this screen.
 */
package com.melvora.lexa4804;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.naya.devamapp.R;

import app.chart.SessionHelper;

import app.chart.JsonArrayRequest;

public class CUs extends AppCompatActivity {

    /**
     * Contact values filled from the server response; each click handler acts only when its value
     * is non-null, non-empty and not the literal text "null" in any letter case.
     */
    String email = "";
    /**
     * Signed-in user's mobile number from the session, appended to the body of the email sent from
     * the message button.
     */
    String mobile;
    String phone = "";
    String whatsapp = "";
    //view
    TextView phoneView, emailView, whatsappView;
    LinearLayout contactLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the session helper has its context before any layout is built.
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cus);

        // Reads the signed-in user's details from the teraSession preferences, each one defaulting
        // to an empty string when its key is absent.
        SharedPreferences sharedPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        String id = sharedPreferences.getString("uId", "");
        String fullname = sharedPreferences.getString("uFullName", "");
        String username = sharedPreferences.getString("uUserName", "");
        mobile = sharedPreferences.getString("uMobile", "");
        String uEmail = sharedPreferences.getString("uEmail", "");
        String referCode = sharedPreferences.getString("uRCode", "");
        String profile = sharedPreferences.getString("uProfile", "");


        PackageInfo currentPkgInfo = null;
        try {
            currentPkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String verName = currentPkgInfo.versionName;
        // The version is shown as the name, a dot, then the code; for example versionName "1.4"
        // with versionCode 12 gives "1.4.12".
        String verCode = String.valueOf(currentPkgInfo.versionCode);
        String appVersion = verName + "." + verCode;

        phoneView = findViewById(R.id.cu_phone);
        emailView = findViewById(R.id.cu_email);
        whatsappView = findViewById(R.id.cu_whatsapp);
        contactLayout = findViewById(R.id.contact_container);

        //set icon
        Drawable phoneIcon = AppCompatResources.getDrawable(this, R.drawable.smart_phone);
        phoneView.setCompoundDrawablesWithIntrinsicBounds(phoneIcon, null, null, null);

        Drawable emailIcon = AppCompatResources.getDrawable(this, R.drawable.icon_mail);
        emailView.setCompoundDrawablesWithIntrinsicBounds(emailIcon, null, null, null);

        // The WhatsApp icon is taken as a bitmap and scaled to 40 by 40 pixels with filtering,
        // while the phone and email icons keep their intrinsic size.
        Bitmap waBitmap = ((BitmapDrawable) AppCompatResources.getDrawable(this, R.drawable.whatsapp)).getBitmap();
        Drawable waIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(waBitmap, 40, 40, true));
        whatsappView.setCompoundDrawablesWithIntrinsicBounds(waIcon, null, null, null);


        ((TextView) findViewById(R.id.app_version)).setText(appVersion);

        //phone Call
        phoneView.setOnClickListener(view -> {
            // ACTION_VIEW on a tel: URI opens the dialler with the number filled in rather than
            // placing the call.
            if(phone != null && !phone.equalsIgnoreCase("null") && !phone.isEmpty()){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });

        //whatsapp msg
        whatsappView.setOnClickListener(v -> {
            if(whatsapp != null && !whatsapp.equalsIgnoreCase("null") && !whatsapp.isEmpty()){
                // Strips the characters - + . ^ : and comma, then spaces, so the number goes into
                // the link as digits; for example "+91 98-765.43210" becomes "919876543210".
                String notAllowed = "[-+.^:,]";
                String contactNumber = whatsapp.replaceAll(notAllowed, "").replaceAll(" ", "");
                // Builds a WhatsApp send link from the cleaned number and a fixed greeting, opened
                // with ACTION_VIEW so the app or a browser can handle it.
                final String url = String.format("https://api.whatsapp.com/send?phone=%s&text=%s", contactNumber, "Hello Admin");

                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(sendIntent);
            }
        });

        //On Touch Call for Sending Email
        emailView.setOnClickListener(v -> {
            if(email != null && !email.equalsIgnoreCase("null") && !email.isEmpty()){
                String addressees = email;//To Specify email to open compose window

                // A mailto URI with the address as its scheme-specific part opens a compose window
                // already addressed to the organisation, offered through a chooser.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", addressees, null));
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));

            }
        });





        EditText messageView = findViewById(R.id.message_view);
        Button btnEmail = findViewById(R.id.bt_make_email);
        btnEmail.setOnClickListener(v -> {

            // Unlike tapping the email text, this button also fills the subject and the body, the
            // body being the typed message followed by the user's mobile number.
            if(email != null && !email.equalsIgnoreCase("null") && !email.isEmpty()){
                String addressees = email;//To Specify email to send Auto Email
                String subject = getString(R.string.app_name) + " - " + getString(R.string.t_contact_us);
                String message = messageView.getText().toString().trim();

                //Auto Mail: the typed text followed by the user's details
                message = message + "\nMy Details :";
                // The two newlines leave a blank line under the heading; for example "Need help"
                // with mobile "9876543210" gives "Need help\nMy Details :\n\nMobile No. :
                // 9876543210".
                message = message + "\n";
                message = message + "\n";
                message = message + "Mobile No. : " + mobile;

                // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the
                // address travels in EXTRA_EMAIL rather than in the URI.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{addressees});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(emailIntent, "Email via..."));
            }

        });



        // Called last, after every view and listener is set up, because the response callback
        // writes into those views.
        loadContacts();
    }

    /**
     * Resets the three contact fields, shows a progress dialog and queues a request for the
     * contact array; the dialog is dismissed in both the success and the error listener.
     */
    private void loadContacts() {
        // Clearing the fields first keeps the click handlers inert until a response has been
        // parsed.
        email = "";
        phone = "";
        whatsapp = "";

        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("please wait..");
        dialog.show();

        JsonArrayRequest request = new JsonArrayRequest("https://contacts.example/api/organisation.php", new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                dialog.dismiss();
                // Each array element overwrites the same fields and views, so with several objects
                // the last one parsed is what is shown and what the click handlers use.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);

                        //phone number
                        phone = object.getString("phone").trim();

                        //email
                        email = object.getString("email").trim();

                        //whatsapp
                        whatsapp = object.getString("whatsapp").trim();

                        //phone
                        if (phone != null && !phone.equalsIgnoreCase("null") && !phone.isEmpty()) {
                            phoneView.setVisibility(View.VISIBLE);
                            phoneView.setText(phone);
                        } else {
                            phoneView.setVisibility(View.GONE);
                            phoneView.setText("");
                        }

                        //email
                        if (email != null && !email.equalsIgnoreCase("null") && !email.isEmpty()) {
                            emailView.setVisibility(View.VISIBLE);
                            emailView.setText(email);
                        } else {
                            emailView.setVisibility(View.GONE);
                            emailView.setText("");
                        }

                        //whatsapp
                        if (whatsapp != null && !whatsapp.equalsIgnoreCase("null") && !whatsapp.isEmpty()) {
                            whatsappView.setVisibility(View.VISIBLE);
                            whatsappView.setText(whatsapp);
                        } else {
                            whatsappView.setVisibility(View.GONE);
                            whatsappView.setText("");
                        }

                        // The container is hidden only when all three values are empty strings; a
                        // value of "null" hides its own view but leaves the container visible.
                        if (phone.isEmpty() && email.isEmpty() && whatsapp.isEmpty()) {
                            contactLayout.setVisibility(View.GONE);
                        } else {
                            contactLayout.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        // The exception abandons the rest of that element, so fields assigned
                        // before the failing key keep their new values while the views keep what
                        // they showed before.
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog closes and the fields stay empty, so
                // every click handler does nothing.
                dialog.dismiss();
            }
        });

        // Volley reads getCurrentTimeout in milliseconds, giving 50000 ms per attempt; retry
        // rethrows the error, so a failed attempt is never repeated and goes straight to the error
        // listener.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        // A new request queue is created on each call.
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    public void onBackPressed() {
        // Starts Dashboard and closes this screen.
        startActivity(new Intent(getBaseContext(), Dashboard.class));
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow behaves like back, opening Dashboard with the reverse slide and
        // finishing, and the call still falls through to the superclass.
        if(item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), Dashboard.class));
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
