/*
 * Gives PlayerListener a base class in which every callback has an empty body, so a subclass
 * overrides only the events it needs (errors, state, duration, position, seek, seek range, display
 * or video size) and ignores the rest.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;

import com.branovex.android.player.exceptions.BranovexPlayerException;

/**
 * Declared abstract so it is only used through a subclass, even though it has no abstract methods
 * of its own.
 */
public abstract class AbstractPlayerListener implements PlayerListener {
    @Override
    public void onError(@NonNull BranovexPlayerException e) {
    }

    @Override
    public void onPlayerModelChanged() {
    }

    @Override
    public void onStateChanged(@NonNull PlayerController.State state) {
    }

    @Override
    public void onDurationChanged(long durationUs) {
    }

    @Override
    public void onFullyBuffered() {
    }

    @Override
    public void onPlaybackPositionChanged(long positionUs) {
    }

    @Override
    public void onSeekTo(long positionUs) {
    }

    @Override
    public void onSeekRangeChanged(long minUs, long maxUs) {
    }

    @Override
    public void onDisplayChanged(DisplayInfo displayInfo, boolean isVR) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelAspectRatio) {
    }
}
