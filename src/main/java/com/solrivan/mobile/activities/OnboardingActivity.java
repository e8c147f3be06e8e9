/*
 * Sets the onboarding layout and wires two buttons, each starting a new screen on top without
 * finishing this one, so Back returns here.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;

import com.solrivan.mobile.R;

/**
 * The launcher: leads to sign-in or to creating an account.
 */
public class OnboardingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        findViewById(R.id.sign_in_btn).setOnClickListener(v -> startActivity(new Intent(this, SigninActivity.class)));
        findViewById(R.id.create_account_btn).setOnClickListener(v -> startActivity(new Intent(this, CreateAccountActivity.class)));
    }
}
