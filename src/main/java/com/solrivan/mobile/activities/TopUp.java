/*
 * Menu screen for wallet top-up: the back button closes it, and each of the two option rows opens
 * another screen on top of it.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;

import com.solrivan.mobile.R;

/**
 * Wallet top-up: by bank transfer, and the wallet's history.
 */
public class TopUp extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        // startActivity leaves this screen in the back stack, so closing the bank picker or the
        // history screen returns here.
        findViewById(R.id.bank_transfer).setOnClickListener(v -> startActivity(new Intent(this, SelectYourBankPopup.class)));
        findViewById(R.id.wallet_history).setOnClickListener(v -> startActivity(new Intent(this, WalletHistory.class)));
    }
}
