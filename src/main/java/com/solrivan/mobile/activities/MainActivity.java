package com.solrivan.mobile.activities;

import android.os.Bundle;

import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.Popups;

/**
 * The home screen: hosts the movies, search, downloads and more screens in its container.
 */
public class MainActivity extends BaseActivity {

    public static int isDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkAppVersion();
    }

    /** Offers the update prompt when the backend's app version differs from this build's. */
    private void checkAppVersion() {
        General.getAppVersion(this, (isDone, response) -> {
            if (isDone && !response.version.isEmpty() && !response.version.equals(Constant.APP_VERSION)) {
                Popups popups = new Popups();
                popups.createPopUpdate(this, getPackageName());
                popups.showPopUpdate();
            }
        });
    }

    public void finished() {
    }
}
