package com.branovex.android.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.models.VideoTrackQuality;

/**
 * A listener interface to be notified when the player has changed the video quality.
 */
public interface TrackSelectionListener {

    /**
     * Called periodically when playing the content, and indicates that the video quality has been changed.
     * <p>
     * The reason values are equal to ExoPlayers
     * <p>
     * public static final int TRACK_SELECTION_REASON_UNKNOWN = C.SELECTION_REASON_UNKNOWN;
     * public static final int TRACK_SELECTION_REASON_INITIAL = C.SELECTION_REASON_INITIAL;
     * public static final int TRACK_SELECTION_REASON_MANUAL = C.SELECTION_REASON_MANUAL;
     * public static final int TRACK_SELECTION_REASON_ADAPTIVE = C.SELECTION_REASON_ADAPTIVE;
     * These can be used by the upper layer to understand why a quality has been selected, whether because adaptive has selected a new quality or
     * because the user is currently manually selecting a new quality.
     *
     * @param quality             the newly selected quality.
     * @param selectionReason     the reason why it has been selected.
     * @param trackSelectionData  additional information which is optional, for example the selected bandwidth estimation.
     * @param playbackPositionMs  the current position in the currently downloaded chunk.
     * @param chunkTimeOffsetMs   the time offset of the currently downloaded chunk.
     */
    void onVideoQualitySelectionChanged(@NonNull VideoTrackQuality quality, int selectionReason, @Nullable String trackSelectionData, long playbackPositionMs, long chunkTimeOffsetMs);
}
