/*
 * Pairs the optional DRM init data for video with that for audio. Either part, both or neither may
 * be null, and isVideo and isAudio simply report which parts are present.
 */
package com.branovex.android.drm;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.drm.DrmInitData;

public class DrmInitDataContainer {
    @Nullable public final DrmInitData videoDrmInitData;
    @Nullable public final DrmInitData audioDrmInitData;

    public DrmInitDataContainer(@Nullable DrmInitData videoDrmInitData, @Nullable DrmInitData audioDrmInitData) {
        this.videoDrmInitData = videoDrmInitData;
        this.audioDrmInitData = audioDrmInitData;
    }

    public boolean isVideo() {
        return videoDrmInitData != null;
    }

    public boolean isAudio() {
        return audioDrmInitData != null;
    }
}
