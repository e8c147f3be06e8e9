/*
 * Receives the video renderer's events, from enabling and decoder setup through the first frame
 * and format changes to disabling, so a listener can follow video playback quality.
 */
package com.branovex.android.player;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

/** Events of the video renderer, delivered on the main thread. */
public interface VideoRendererListener {
    void onDroppedFrames(int count, long elapsedMs);

    void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void onVideoEnabled(DecoderCounters decoderCounters);

    void onVideoDisabled(DecoderCounters decoderCounters);

    void onRenderedFirstFrame(Surface surface);

    void onVideoInputFormatChanged(Format format);
}
