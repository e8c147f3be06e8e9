/*
 * Helpers that build a download track-selection model from a set of track groups.
 * getRendererCapabilities comes first and takes the capabilities from the first player plugin that
 * supports the content type and DRM. When that result is not null, it feeds createModel, which
 * configures an ExtendedTrackSelector with the resolution, HD and codec filters and runs one
 * selection.
 */
package com.branovex.sdk.downloader;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.Timeline;
import android.content.Context;
import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.ExtendedTrackSelector;
import com.branovex.android.player.PlayerPlugin;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.Util;

class ChunkUtils {
    private final static String TAG = "ChunkUtils";

    @Nullable
    static ExtendedTrackSelector.ModelSelection createModel(@NonNull Context context, @NonNull RendererCapabilities[] rendererCapabilities, @NonNull TrackGroupArray trackGroupArray, int videoCodecFilter, @NonNull Point videoSize, boolean hdAllowed) {
        final ExtendedTrackSelector trackSelector = new ExtendedTrackSelector();
        // The auto sentinel is replaced by the current display mode size; on a 1920x1080 display,
        // tracks are then capped at 1920x1080.
        if (videoSize.equals(SdkConsts.VIDEO_SIZE_FILTER_AUTO)) {
            videoSize = Util.getCurrentDisplayModeSize(context);
        }
        trackSelector.setVideoMaxResolution(videoSize.x, videoSize.y);
        trackSelector.setVideoHdEnabled(hdAllowed);
        trackSelector.setVideoCodecFilter(videoCodecFilter);
        ExtendedTrackSelector.ModelSelection modelSelection = null;
        try {
            // Selection runs against a placeholder period id and an empty timeline because no
            // playback exists; a failure is logged and null is returned.
            modelSelection = trackSelector.createModel(trackSelector.selectTracks(rendererCapabilities, trackGroupArray, new MediaSource.MediaPeriodId(new Object()), Timeline.EMPTY));
        } catch (ExoPlaybackException e) {
            Log.e(TAG, "Error creating model: " + e.getMessage());
        }
        return modelSelection;
    }

    @Nullable
    static RendererCapabilities[] getRendererCapabilities(@NonNull Context context, int type, @Nullable DrmConfiguration drm) {
        // Plugin order decides the result: the first plugin that supports the type with this DRM
        // wins, and null means none did.
        for (PlayerPlugin plugin : PlayerSDK.getPlayerPlugins()) {
            if (plugin.isFormatSupported(type, drm)) {
                return plugin.getRendererCapabilities(context, drm);
            }
        }
        return null;
    }
}
