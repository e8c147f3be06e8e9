package com.branovex.android.player;

import androidx.annotation.NonNull;

import com.branovex.android.player.exceptions.BranovexPlayerException;

/**
 * A listener defining the player events.
 */
public interface PlayerListener {

    /**
     * Called when the state of the player has changed.
     *
     * @param state the new state.
     */
    void onStateChanged(@NonNull PlayerController.State state);

    /**
     * Called as the playback moves forward.
     *
     * @param positionMs the current playback position ms
     */
    void onPlaybackPositionChanged(long positionMs);

    /**
     * Called when an error occurs.
     */
    void onError(@NonNull BranovexPlayerException error);

    /**
     * Called if a seek was started/triggered to the specified position in milliseconds. Note that the
     * value specifies the new position; the actual position will change when the seek is complete and
     * playback is resumed from the new position.
     */
    void onSeekTo(long newPosition);

    /**
     * Called once the player model has changed and therefore all previous information about the asset is invalid.
     */
    void onPlayerModelChanged();

    /**
     * Reports the display the video is shown on and whether the player view is in fullscreen mode.
     */
    void onDisplayChanged(DisplayInfo newDisplayInfo, boolean displayModeFullscreen);

    /**
     * Called every time the duration is updated
     */
    void onDurationChanged(long currentDurationMs);

    /**
     * Called when all required data is buffered and if possible the player is switching to
     * READY or BUFFERING state.
     */
    void onFullyBuffered();

    /***
     * Called every time the seek range is updated, such as when the manifest updates.
     */
    void onSeekRangeChanged(long startMs, long endMs);


    /**
     * Called when the video size has changed
     */
    void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
}
