/*
 * A menu screen with three buttons: back finishes it, and the other two open MyProfileActivity and
 * WalletHistory without extras or results. It keeps no state of its own beyond what BaseActivity
 * loads.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;

import com.solrivan.mobile.R;

/**
 * The agent's dashboard: the profile screen and the wallet history.
 */
public class Dashboard extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        findViewById(R.id.my_profile).setOnClickListener(v -> startActivity(new Intent(this, MyProfileActivity.class)));
        findViewById(R.id.wallet_history).setOnClickListener(v -> startActivity(new Intent(this, WalletHistory.class)));
    }
}
