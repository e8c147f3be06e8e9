/*
 * Plugs PlayReady support into renderer creation: every create() call returns a new
 * PlayreadyTrackRendererBuilder.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;

/** Renderers for PlayReady protected content. */
public class PlayreadyTrackRendererPlugin implements TrackRendererPlugin {
    @NonNull
    @Override
    public TrackRendererBuilder create() {
        return new PlayreadyTrackRendererBuilder();
    }
}
