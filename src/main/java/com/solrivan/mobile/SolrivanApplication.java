package com.solrivan.mobile;

import android.app.Application;

import com.branovex.android.PlayerSDK;

/**
 * The application class the manifest names: it starts the SDKs the app plays and chats with.
 */
public class SolrivanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // the player SDK, with the licence the manifest names
        PlayerSDK.init(this);
    }
}
