/*
 * Plugs Widevine support into renderer creation: every create() call returns a new
 * WidevineTrackRendererBuilder.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;

/** Renderers for Widevine protected content. */
public class WidevineTrackRendererPlugin implements TrackRendererPlugin {
    @NonNull
    @Override
    public TrackRendererBuilder create() {
        return new WidevineTrackRendererBuilder();
    }
}
