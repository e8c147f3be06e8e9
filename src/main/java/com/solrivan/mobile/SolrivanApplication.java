package com.solrivan.mobile;

import android.app.Application;

/**
 * The application class the manifest names: it starts the SDKs the app plays and chats with.
 */
public class SolrivanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
