/*
 * Receives the new format, the selection reason and the media time of a change. Only video changes
 * carry a VideoTrackQuality, and it may be null.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.Format;

/** Told when the playing video or audio format changes. */
public interface FormatChangeListener {
    void onVideoFormatChange(@NonNull Format format, int trackSelectionReason, long mediaTimeMs, @Nullable VideoTrackQuality quality);

    void onAudioFormatChange(@NonNull Format format, int trackSelectionReason, long mediaTimeMs);
}
