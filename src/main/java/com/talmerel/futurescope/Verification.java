/*
 * Confirms a phone number with a one-time code, then stores the user details passed in by the
 * caller and opens Launcher. onCreate reads the details from intent extras and requests a code.
 * The callbacks keep the verification id, or sign in straight away when a code or credential
 * arrives automatically. The verify button and the automatic path both end in
 * signInWithCredential, which writes the session only on success.
 */
package com.talmerel.futurescope;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OtpView;
import com.naya.devamapp.R;

import androidx.appcompat.app.AppCompatActivity;
import app.chart.SessionHelper;

import java.util.concurrent.TimeUnit;

public class Verification extends AppCompatActivity {
    Button verifyButton;
    OtpView otpView;
    ProgressBar progressBar;
    /**
     * Empty until onCodeSent runs; the verify button refuses to sign in while it is empty.
     */
    String verificationId = "";
    PhoneAuthProvider.ForceResendingToken resendToken;
    private FirebaseAuth auth;
    /**
     * These defaults remain only when the intent has no extras; a single missing extra instead
     * sets its field to null.
     */
    String userId = "", fullName = "", userName = "", mobile = "", email = "", token = "";

    private void sendVerificationCode(String number){
        // setActivity ties the flow to this activity, and the 60 second timeout limits how long
        // automatic code retrieval is awaited.
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(auth)
                .setActivity(this)
                .setPhoneNumber(number)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setCallbacks(callbacks)
                .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(id, forceResendingToken);
            // This id is paired with the typed code in verifyWithCode; a later onCodeSent replaces
            // it.
            verificationId = id;
            resendToken = forceResendingToken;
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            // The code can be null when verification completes without a readable code; then
            // the credential itself signs the user in.
            String code = credential.getSmsCode();
            if(code != null) {
                // Filling the field shows the user the code that was used.
                otpView.setText(code);
                verifyWithCode(code);
            } else {
                signInWithCredential(credential);
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            Toast.makeText(Verification.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    private void signInWithCredential(PhoneAuthCredential credential) {
        // Passing this activity scopes the listener to it, so the callback is removed if the
        // activity stops first.
        auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Both outcomes restore the button and hide the progress bar that
                    // verifyWithCode showed.
                    verifyButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // The user's fields from the intent go into this private file, with uUidai and
                    // uRCode stored as empty strings; apply writes them in the background.
                    SharedPreferences sp = getSharedPreferences("teraSession", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("uId", userId);
                    editor.putString("uFullName", fullName);
                    editor.putString("uUidai", "");
                    editor.putString("uUserName", userName);
                    editor.putString("uMobile", mobile);
                    editor.putString("uEmail", email);
                    editor.putString("uRCode", "");
                    editor.apply();
                    // The token is saved through SessionHelper, separate from these preferences.
                    SessionHelper.saveToken(SessionHelper.tokenKey, token);
                    Toast.makeText(Verification.this, "Successfully verified", Toast.LENGTH_SHORT).show();
                    // This activity is not finished, so it stays on the back stack behind
                    // Launcher.
                    startActivity(new Intent(Verification.this, Launcher.class));
                } else {
                    verifyButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(Verification.this, "Incorrect OTP.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void verifyWithCode(String code) {
        // Hiding the button keeps a second tap from starting another sign-in until this one
        // completes.
        verifyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    /**
     * Opens Login instead of calling super, so back does not close this activity.
     */
    public void onBackPressed(){
        startActivity(new Intent(getBaseContext(), Login.class));
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nl08);
        // Extras are read only if there are any; with none, the fields keep their empty defaults.
        if (getIntent().getExtras() != null) {
            userId = getIntent().getStringExtra("id");
            fullName = getIntent().getStringExtra("fullName");
            userName = getIntent().getStringExtra("userName");
            mobile = getIntent().getStringExtra("mobile");
            email = getIntent().getStringExtra("email");
            token = getIntent().getStringExtra("token");
        }
        auth = FirebaseAuth.getInstance();
        otpView = findViewById(R.id.otp_view);
        verifyButton = findViewById(R.id.otpbttnverify);
        progressBar = findViewById(R.id.otppbarverify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, so surrounding spaces neither count as input nor get sent.
                if(otpView.getText().toString().trim().isEmpty()){
                    Toast.makeText(Verification.this, "Otp field is blank.", Toast.LENGTH_SHORT).show();
                }
                else if (verificationId != null && !verificationId.isEmpty()) {
                    verifyWithCode(otpView.getText().toString().trim());
                } else {
                    Toast.makeText(Verification.this, "Verification failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // With no mobile number no code is requested, so verificationId stays empty and the button
        // reports failure.
        if(!mobile.isEmpty()) {
            // Numbers are sent with the +91 country code
            sendVerificationCode("+91" + mobile.trim());
        }
    }

    public void onLogin(View v){
        startActivity(new Intent(Verification.this, Login.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens Login, and the default handling still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), Login.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
