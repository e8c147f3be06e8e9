/*
 * Shows one value, the version from Constant.APP_VERSION formatted into the app_version string
 * resource, whose format must take one argument, plus a back button that finishes the screen.
 */
package com.solrivan.mobile.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.R;

/**
 * The app's settings screen: the app's version.
 */
public class AppSettings extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        ((TextView) findViewById(R.id.app_version)).setText(getString(R.string.app_version, Constant.APP_VERSION));
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
    }
}
