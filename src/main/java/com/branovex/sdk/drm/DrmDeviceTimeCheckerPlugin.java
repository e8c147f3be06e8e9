package com.branovex.sdk.drm;

import android.content.Context;

import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;

/**
 * This plugin periodically checks whether the current system time is past the expiry time of the license.
 * This helps detecting the use of DRM keys obtained with a fake device time.
 */
public class DrmDeviceTimeCheckerPlugin extends Plugin {

    private static final String TAG = "DrmDeviceTimeCheckerPlugin";

    /**
     * Default time between checks: 5 minutes
     */
    public static final int DEFAULT_CHECK_INTERVAL_SEC = 5 * 60;

    private final int checkIntervalSec;

    /**
     * Uses the default interval of five minutes between expiry checks.
     */
    public DrmDeviceTimeCheckerPlugin() {
        this(DEFAULT_CHECK_INTERVAL_SEC);
    }

    public DrmDeviceTimeCheckerPlugin(int checkIntervalSec) {
        this.checkIntervalSec = checkIntervalSec;
    }

    @Override
    protected void register() {

    }

    @Override
    public void init(Context context) {
        // The interval is given in seconds and converted to milliseconds here, so the default of
        // 300 seconds becomes a 300000 ms delay between checks.
        PlayerSDK.registerDrmLicenseManagerComponent(new DrmTimingComponent(checkIntervalSec * 1000));
    }

    @Nullable
    @Override
    public String getId() {
        return TAG;
    }
}
