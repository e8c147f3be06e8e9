package com.solrivan.mobile.activities;

import android.os.Bundle;

import com.solrivan.mobile.R;

/**
 * The home screen: hosts the movies, search, downloads and more screens in its container.
 */
public class MainActivity extends BaseActivity {

    public static int isDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void finished() {
    }
}
