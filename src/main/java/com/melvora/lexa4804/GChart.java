/*
 * Shows a web page in a WebView, using the title and URL passed in the launching intent, and hides
 * the progress bar when a page finishes loading. Back and the home arrow first step back through
 * the WebView's history. Once none is left, returnToPrevious opens the activity named in the
 * "from" extra, or Dashboard by default, and finishes.
 */
package com.melvora.lexa4804;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.naya.devamapp.R;

import app.chart.SessionHelper;

public class GChart extends AppCompatActivity {

    ProgressBar progressBar;
    WebView webView;

    /**
     * Enables JavaScript and wide-viewport overview mode so pages render zoomed out to fit the
     * screen, then installs a client that hides the progress bar on finish and does nothing on
     * load errors.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadUrl(String url){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Redirect to deprecated method
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_chart);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Without extras both values stay empty; with extras, a missing key gives null from
        // getStringExtra.
        String title="";
        String url="";
        if(getIntent().getExtras() != null){
            title = getIntent().getStringExtra("title");
            url = getIntent().getStringExtra("url");
        }
        getSupportActionBar().setTitle(title);

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.web_view);
        loadUrl(url);
    }

    private void handleBack(){
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            returnToPrevious();
        }
    }

    private void returnToPrevious(){
        // Used as a fully qualified class name when no "from" extra is present.
        String targetClassName = "com.melvora.lexa4804.Dashboard";

        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("from")){
            targetClassName = getIntent().getStringExtra("from");
        }

        try{
            // If the named class cannot be found, the screen just finishes and returns to whatever
            // lies below it in the back stack.
            Class c = Class.forName(targetClassName);
            startActivity(new Intent(getBaseContext(), c));
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            finish();
        }catch(ClassNotFoundException e){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {
            // Each tap goes back one page while history remains; handleBack repeats the canGoBack
            // check, so it leaves the screen only from the first page.
            if(webView.canGoBack()){
                webView.goBack();
            }else{
                handleBack();
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
