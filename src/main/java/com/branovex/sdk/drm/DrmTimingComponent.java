/*
 * Periodically compares the device wall clock with the expiry stored for this DRM configuration's
 * offline key, and reports an error to the license manager once the clock is past it. init must
 * run before a session is acquired, because the check reads the manager and configuration it
 * stores. Acquiring a session starts a self-reposting check on a Handler, with one check run
 * immediately. Releasing the session cancels that check and clears the handler and runnable, so
 * the next acquisition starts a fresh loop.
 */
package com.branovex.sdk.drm;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.drm.DrmLicenseManagerComponent;
import com.branovex.android.player.DrmKeyStorage;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

class DrmTimingComponent implements DrmLicenseManagerComponent {

    private static final String TAG = "DrmTimingComponent";
    private final int checkIntervalMs;
    private DrmConfiguration drmConfiguration;
    private DrmLicenseManager drmSessionManager;
    private Handler periodicCheckHandler;
    private Runnable checkRunnable;

    public DrmTimingComponent(int checkIntervalMs) {
        this.checkIntervalMs = checkIntervalMs;
    }

    @Override
    public void init(@NonNull DrmLicenseManager drmSessionManager, DrmConfiguration drmConfiguration, @Nullable PlayerController controller) {
        this.drmSessionManager = drmSessionManager;
        this.drmConfiguration = drmConfiguration;
    }

    @Override
    public void register() {

    }

    @Override
    public void sessionAcquired(DrmInitData drmData) {
        if (periodicCheckHandler == null) {
            // The no-argument Handler binds to the looper of the thread calling sessionAcquired,
            // so every check runs on that thread.
            periodicCheckHandler = new Handler();
        }
        // Creating the runnable only when none exists stops repeated acquisitions from starting a
        // second loop.
        if (checkRunnable == null) {
            checkRunnable = new Runnable() {
                @Override
                public void run() {
                    checkKeyTiming();
                    // Each run reposts itself, so with the plugin default of 300 seconds (300000
                    // ms) the check repeats every five minutes.
                    periodicCheckHandler.postDelayed(checkRunnable, checkIntervalMs);
                }
            };
            checkRunnable.run();
        }
    }

    private void checkKeyTiming() {
        DrmKeyStorage fromKeyStore = getFromKeyStore();
        if (fromKeyStore != null) {
            // A value of -1 marks timing that was never synced, and such entries are skipped
            // rather than treated as expired.
            if (fromKeyStore.syncLocalTime != -1 && fromKeyStore.keyValidUntilMs != -1) {
                long currentTime = System.currentTimeMillis();
                // The error is reported again on every check for as long as the clock stays past
                // the expiry.
                if (currentTime > fromKeyStore.keyValidUntilMs) {
                    Log.e(TAG, "Detected license timing mismatch! " +
                            "time: " + currentTime +
                            ", keyValidUntilMs: " + fromKeyStore.keyValidUntilMs);
                    drmSessionManager.onComponentError(this, new BranovexPlayerException(2,
                            18,
                            "The current license key expired"));
                }
            }
        }
    }

    private DrmKeyStorage getFromKeyStore() {
        return PlayerSDK.DEFAULT_KEY_STORE.get(drmConfiguration.offlineId);
    }

    @Override
    public void sessionReleased(DrmSession session) {
        if (periodicCheckHandler != null) {
            // Callbacks must be removed before the handler field is nulled. Otherwise a pending
            // run would call postDelayed on a null handler.
            periodicCheckHandler.removeCallbacks(checkRunnable);
            periodicCheckHandler = null;
            checkRunnable = null;
        }
    }

    @Override
    public void sessionClosed() {

    }
}
