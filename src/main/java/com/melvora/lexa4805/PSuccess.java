package com.melvora.lexa4805;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.melvora.lexa4804.Dashboard;

import e.d_2;

import res.AnimRes;
import res.LayoutRes;

import util.ApiHelper;

public class PSuccess extends d_2 {
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), Dashboard.class));
        overridePendingTransition(AnimRes.backEnter, AnimRes.backExit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ApiHelper.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityPSuccess);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), Dashboard.class));
            overridePendingTransition(AnimRes.backEnter, AnimRes.backExit);
        }
        return super.onOptionsItemSelected(item);
    }
}
