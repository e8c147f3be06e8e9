/*
 * Runs once per process before any activity starts. It initializes the player SDK together with
 * its download plugin, then the support-chat SDK. The chat SDK's organisation, app id and secret
 * come from string and integer resources, so changing them needs no code change.
 */
package com.solrivan.mobile;

import android.app.Application;

import com.branovex.android.PlayerSDK;
import com.branovex.sdk.downloader.DownloaderPlugin;
import com.solrivan.mobile.playback.sdk.downloader.DownloadNotifications;
import com.synevik.library.core.SyneVik;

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
        // the support-chat SDK, for the organisation and chat application its settings name
        SyneVik.init(this, getString(R.string.synevik_organization),
                getResources().getInteger(R.integer.synevik_app_id), getString(R.string.synevik_app_secret));
    }
}
