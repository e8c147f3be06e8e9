/*
 * Decides when Widevine rendering applies to an audio or video track and supplies that track's DRM
 * session manager. isTypeSupported requires Widevine support on the device and a configuration
 * naming Widevine for the track type. createSessionManager chooses between one manager shared by
 * all tracks, cached in singleSessionManager, and a new manager on each call. The choice depends
 * on the asset ID, a global force flag and the controller's required concurrent session count.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

class WidevineTrackRendererBuilder extends MediaCodecTrackRendererBuilder {
    private static final String TAG = "WidevineTrackBuilder";

    /**
     * Holds the shared manager once created. Later calls that also choose single-session mode
     * reuse it, even if their configuration differs.
     */
    DrmSessionManager singleSessionManager;

    @Override
    public boolean isTypeSupported(@NonNull TrackRendererPlugin.Type type, @Nullable DrmConfiguration drmConfig) {
        // Only Audio and Video tracks qualify, and every other type is rejected before the DRM
        // checks.
        if (TrackRendererPlugin.Type.Audio != type && TrackRendererPlugin.Type.Video != type) {
            return false;
        }

        if (!DrmUtils.isDrmSupported(Drm.Widevine)) {
            return false;
        }

        if (drmConfig == null) {
            return false;
        }

        if (type == TrackRendererPlugin.Type.Audio) {
            // Audio is checked against audioDrm, and Video against drm.
            return drmConfig.audioDrm == Drm.Widevine;
        } else {
            return drmConfig.drm == Drm.Widevine;
        }
    }

    @Override
    protected DrmSessionManager createSessionManager(@NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfig, TrackRendererPlugin.Type type) throws BranovexPlayerException {
        // Runs before any session decision, so an unsupported API level fails before a manager is
        // built.
        checkApiLevel(18);
        try {
            DrmTodayConfiguration drmTodayConfiguration = null;
            if (null != drmConfig && drmConfig instanceof DrmTodayConfiguration) {
                drmTodayConfiguration = (DrmTodayConfiguration) drmConfig;
            }

            // Single mode is switched off when the configuration is not a DrmTodayConfiguration or
            // has no assetId. The force flag then switches it back on, and more than one required
            // concurrent session switches it off again. For example, an empty assetId with the
            // flag set and one session gives single mode.
            boolean singleSession = true;
            if (null != drmTodayConfiguration) {
                if (null == drmTodayConfiguration.assetId || drmTodayConfiguration.assetId.isEmpty()) {
                    Log.w(TAG, "Please consider specifying the assetID also for Widevine playback. Only one Key request will be required in that case and you can mix multiple keys (SD/HD) in a representation set.");
                    singleSession = false;
                }
            } else {
                singleSession = false;
            }

            if (PlayerSDK.FORCE_SINGLE_DRM_SESSION) {
                Log.i(TAG, "Forcing single DRM session");
                // a shared instance will be used
                singleSession = true;
            }

            // This check runs last, so it overrides the force flag.
            if (playerController.requiredConcurrentSessions() > 1) {
                singleSession = false;
            }

            if (singleSession && null != singleSessionManager) {
                return singleSessionManager;
            }

            // Only the shared manager is kept in the field; per-track managers are not cached.
            // The shared manager is created with type Other so it covers all tracks.
            DrmSessionManager sessionManager = BranovexDrmSessionManager.newWidevineInstance(playerController, drmConfig, singleSession ? TrackRendererPlugin.Type.Other : type);
            if (!singleSession) {
                Log.i(TAG, "Using multiple DRM Sessions. One for each track.");
            } else {
                singleSessionManager = sessionManager;
                Log.i(TAG, "Using a single DRM Sessions for all tracks.");
            }

            return sessionManager;
        } catch (UnsupportedDrmException e) {
            // Unsupported DRM is reported with codes 2 and 13, no message, and the original
            // exception as the cause.
            throw new BranovexPlayerException(2, 13, null, e);
        }
    }

    @Override
    public boolean isDefault() {
        // Always reports this builder as a default.
        return true;
    }
}
