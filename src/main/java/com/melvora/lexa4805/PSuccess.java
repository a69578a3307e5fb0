/*
 * Shows a static success layout, and both the back key and the toolbar home button return to
 * Dashboard with the back_enter and back_exit animations.
 */
package com.melvora.lexa4805;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.melvora.lexa4804.Dashboard;

import androidx.appcompat.app.AppCompatActivity;

import com.naya.devamapp.R;

import app.chart.SessionHelper;

public class PSuccess extends AppCompatActivity {
    /**
     * The default back handling is not called, so this screen is not finished here; Dashboard is
     * started on top of it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), Dashboard.class));
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SessionHelper.setAppContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_success);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), Dashboard.class));
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
        }
        return super.onOptionsItemSelected(item);
    }
}
