/*
 * Offers PlayReady-protected audio and video playback as a default MediaCodec renderer builder. A
 * track type is accepted only if the device supports PlayReady and the configuration's matching
 * DRM field names PlayReady. Session managers are created only at API 18 or higher, and an
 * unsupported-DRM error becomes a player exception.
 */
package com.branovex.android.player;

import static com.branovex.android.player.TrackRendererPlugin.Type.Audio;
import static com.branovex.android.player.TrackRendererPlugin.Type.Video;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.player.TrackRendererPlugin.Type;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

class PlayreadyTrackRendererBuilder extends MediaCodecTrackRendererBuilder {
    @Override
    public boolean isDefault() {
        return true;
    }

    @Override
    public boolean isTypeSupported(@NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
        // Subtitle and other track types are always rejected, whatever the DRM setup.
        if (type != Audio && type != Video) {
            return false;
        }

        if (!DrmUtils.isDrmSupported(Drm.Playready)) {
            return false;
        }

        // Clear content with no DRM configuration is left to other builders.
        if (drmConfiguration == null) {
            return false;
        }

        // Audio is judged by audioDrm and video by drm, so a stream whose audio is clear and whose
        // video uses PlayReady is accepted only for video.
        if (type == Audio) {
            return drmConfiguration.audioDrm == Drm.Playready;
        } else {
            return drmConfiguration.drm == Drm.Playready;
        }
    }

    @Override
    protected DrmSessionManager createSessionManager(@NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfiguration, Type type) throws BranovexPlayerException {
        // Runs before the session manager is built, so an API level below 18 fails before any DRM
        // object is created.
        checkApiLevel(Build.VERSION_CODES.JELLY_BEAN_MR2);
        try {
            return BranovexDrmSessionManager.newPlayreadyInstance(playerController, drmConfiguration, type);
        } catch (UnsupportedDrmException e) {
            // Converts UnsupportedDrmException into a BranovexPlayerException with codes 2 and 13,
            // keeping the original as the cause.
            throw new BranovexPlayerException(2, 13, null, e);
        }
    }
}
