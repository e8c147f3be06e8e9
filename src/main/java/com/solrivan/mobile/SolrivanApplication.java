package com.solrivan.mobile;

import android.app.Application;

import com.branovex.android.PlayerSDK;
import com.branovex.sdk.downloader.DownloaderPlugin;
import com.solrivan.mobile.playback.sdk.downloader.DownloadNotifications;

/**
 * The application class the manifest names: it starts the SDKs the app plays and chats with.
 */
public class SolrivanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // the player SDK's downloads, registered before its init as the SDK asks
        PlayerSDK.register(new DownloaderPlugin(new DownloadNotifications()));
        // the player SDK, with the licence the manifest names
        PlayerSDK.init(this);
    }
}
