/*
 * Gives every VideoRendererListener callback an empty body. A subclass overrides only the renderer
 * events it needs, such as dropped frames or the first rendered frame, and every other event is
 * ignored.
 */
package com.branovex.android.player;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

/** A VideoRendererListener that ignores every event; override the ones you need. */
public class AbstractVideoRendererListener implements VideoRendererListener {
    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onVideoEnabled(DecoderCounters decoderCounters) {
    }

    @Override
    public void onVideoDisabled(DecoderCounters decoderCounters) {
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
    }
}
