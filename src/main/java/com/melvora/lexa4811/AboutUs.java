/*
 * Shows the app version and the organisation's contact details, and turns each detail into an
 * action. onCreate reads the version, wires click handlers for phone, chat link, email and a
 * free-text send button, then calls loadOrganisation. loadOrganisation fetches a JSON array and
 * writes the shared phone, email and whatsapp fields and their views. The click handlers read
 * those same fields at click time, so until a response arrives they hold the empty strings set at
 * the start of loadOrganisation, and clicks do nothing. Back and the toolbar home item both close
 * this screen and open DefaultApp.
 */
package com.melvora.lexa4811;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.chart.JsonArrayRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.naya.devamapp.R;

public class AboutUs extends AppCompatActivity {

    /**
     * Views that display the three contact values and react to taps; the response handler shows or
     * hides them.
     */
    TextView phoneView, emailView, whatsappView;
    LinearLayout contactLayout;
    /**
     * Contact values shared between the response handler, which writes them, and the click
     * handlers, which read them. Each starts empty so every click guard fails until data arrives.
     */
    String email="", phone="", whatsapp="";

    @Override
    public void onBackPressed() {
        // Finishing before starting DefaultApp removes this screen from the back stack, so back
        // from DefaultApp does not return here.
        finish();
        startActivity(new Intent(getBaseContext(), DefaultApp.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_us);

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Version text joins name and code with a dot: versionName "1.2" and versionCode 5 give
        // "1.2.5".
        String version = pInfo.versionName + "." + pInfo.versionCode;


        // Initialize App Data
        phoneView = findViewById(R.id.phoneView);
        emailView = findViewById(R.id.emailView);
        whatsappView = findViewById(R.id.whatsappView);
        contactLayout = findViewById(R.id.contactLayout);
        TextView versionView = findViewById(R.id.versionView);
        versionView.setText(version);

        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same guard opens every contact handler: null, the text "null" in any letter
                // case, or an empty string skips the action.
                if((phone != null && !phone.equalsIgnoreCase("null") && !phone.isEmpty())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A tel: URI with ACTION_VIEW opens the dialer with the number filled in; it
                    // does not place the call.
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
            }
        });

        whatsappView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if((whatsapp != null && !whatsapp.equalsIgnoreCase("null") && !whatsapp.isEmpty())) {
                    // Removes -, +, ., ^, : and commas, then spaces, so "+91 98-765" becomes
                    // "9198765" before it goes into the link.
                    String webWhatsApp = whatsapp.replaceAll("[-+.^:,]", "");
                    webWhatsApp = webWhatsApp.replaceAll(" ", "");
                    String url = "https://api.whatsapp.com/send?phone=%s&text=%s";
                    String message = "Hello Admin";

                    // The cleaned number and a fixed greeting fill the phone and text query
                    // parameters, in that order.
                    Uri uriWebWhatsApp = Uri.parse(String.format(url, webWhatsApp, message));

                    Intent whatsApp = new Intent(Intent.ACTION_VIEW, uriWebWhatsApp);
                    startActivity(whatsApp);
                }
            }
        });

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if((email != null && !email.equalsIgnoreCase("null") && !email.isEmpty())) {
                    // Subject is the company name and app name from resources, joined by " - ".
                    String subject = getString(R.string.companyName) + " - " + getString(R.string.app_name);
                    String emailBody = "";
                    emailBody += "\nMy Details :";
                    emailBody += "\n";
                    emailBody += "Fullname : ";
                    emailBody += "\n";
                    emailBody += "Mobile No. : ";
                    // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps. The
                    // recipient goes in EXTRA_EMAIL as a one-element array, and the body is a
                    // template with blank name and mobile lines.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, emailBody);
                    startActivity(Intent.createChooser(intent, "Email via..."));
                }
            }
        });
        EditText messageInput = findViewById(R.id.messageInput);
        Button sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty message still passes this guard and sends the template alone, because
                // only the email value is checked.
                if((email != null && !email.equalsIgnoreCase("null") && !email.isEmpty())) {
                    String subject = getString(R.string.companyName) + " - " + getString(R.string.app_name);
                    // The trimmed text opens the body, followed by the same template the email
                    // link sends.
                    String mMessage = messageInput.getText().toString().trim();
                    String emailBody = mMessage;
                    emailBody += "\nMy Details :";
                    emailBody += "\n";
                    emailBody += "Fullname : ";
                    emailBody += "\n";
                    emailBody += "Mobile No. : ";
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, emailBody);
                    startActivity(Intent.createChooser(intent, "Email via..."));
                }
            }
        });


        loadOrganisation();
    }

    /**
     * Resets the three values, shows a progress dialog and queues one request for the organisation
     * array. Both the success and error listeners dismiss the dialog.
     */
    private void loadOrganisation() {
        email="";
        phone="";
        whatsapp="";

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("please wait..");
        progressDialog.show();

        final Request<JSONArray> request = new JsonArrayRequest("https://games-api.example/api/organisation.php",
                new Response.Listener<JSONArray>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {
                        progressDialog.dismiss();
                        // Every element overwrites the same fields, so with several objects the
                        // last one decides what is shown and what the click handlers use. A
                        // missing key throws JSONException, which skips the rest of that element.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                phone = obj.getString("phone").trim();
                                email = obj.getString("email").trim();
                                whatsapp = obj.getString("whatsapp").trim();

                                // A value of exactly "+91" counts as empty, like "null". A real
                                // value shows the layout and this view; an empty one hides both.
                                if((whatsapp != null && !whatsapp.equalsIgnoreCase("null") && !whatsapp.isEmpty() && !whatsapp.equalsIgnoreCase("+91"))) {
                                    contactLayout.setVisibility(View.VISIBLE);
                                    whatsappView.setVisibility(View.VISIBLE);
                                    whatsappView.setText(whatsapp);
                                }else{
                                    contactLayout.setVisibility(View.GONE);
                                    whatsappView.setVisibility(View.GONE);
                                    whatsappView.setText("");
                                }

                                if((phone != null && !phone.equalsIgnoreCase("null") && !phone.isEmpty() && !phone.equalsIgnoreCase("+91"))) {
                                    contactLayout.setVisibility(View.VISIBLE);
                                    phoneView.setVisibility(View.VISIBLE);
                                    phoneView.setText(phone);
                                }else{
                                    contactLayout.setVisibility(View.GONE);
                                    phoneView.setVisibility(View.GONE);
                                    phoneView.setText("");
                                }

                                // This check runs last, so its branch sets contactLayout's final
                                // visibility: with an empty email the layout is hidden even when
                                // the phone or chat values were shown above.
                                if((email != null && !email.equalsIgnoreCase("null") && !email.isEmpty())) {
                                    contactLayout.setVisibility(View.VISIBLE);
                                    emailView.setVisibility(View.VISIBLE);
                                    emailView.setText(email);
                                }else{
                                    contactLayout.setVisibility(View.GONE);
                                    emailView.setVisibility(View.GONE);
                                    emailView.setText("");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the fields stay empty, so the views keep their layout
                        // defaults and every click guard fails.
                        progressDialog.dismiss();
                    }
                });
        // Both overridden getters return 50000, and retry throws the error at once, so a failed
        // request is not retried and reaches the error listener.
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
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });

        // Each call builds a new request queue.
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item acts like back. It finishes and opens DefaultApp, and the item is
        // still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            startActivity(new Intent(getBaseContext(), DefaultApp.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
