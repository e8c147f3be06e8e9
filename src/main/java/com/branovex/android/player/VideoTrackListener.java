/*
 * Forwards each video renderer callback to the shared PlayerListeners, firing the matching event
 * with the same arguments. The exceptions are size changes, which drop the rotation value, and
 * first-frame events, which pass only a Surface output. Decoder-initialization and crypto failures
 * are wrapped as BranovexPlayerException and fired as errors.
 */
package com.branovex.android.player;

import android.media.MediaCodec;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * Bridges ExoPlayer video renderer events to PlayerListeners, forwarding each callback unchanged
 * except that decoder and crypto failures are wrapped as BranovexPlayerException before being
 * fired as errors.
 */
public class VideoTrackListener implements VideoRendererEventListener, MediaTrackEventListener {
    /**
     * Message text attached to every crypto failure reported by onCryptoError.
     */
    static final String MSG_VIDEO_CRYPTO_ERROR = "Error decrypting video data";

    @NonNull
    private final PlayerListeners playerListeners;

    public VideoTrackListener(@NonNull PlayerListeners playerListeners) {
        this.playerListeners = playerListeners;
    }

    @Override
    public void onVideoEnabled(DecoderCounters decoderCounters) {
        playerListeners.fireVideoEnabled(decoderCounters);
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        playerListeners.fireVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        playerListeners.fireDroppedFrames(count, elapsedMs);
    }

    // ExoPlayer 2.14 reports the size as a VideoSize
    @Override
    public void onVideoSizeChanged(com.google.android.exoplayer2.video.VideoSize videoSize) {
        // Unpacks the size object into the four-value overload, so both entry points reach the
        // same forwarding path.
        onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
    }

    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The unapplied rotation is not forwarded, so listeners get only width, height and pixel
        // ratio, e.g. 1920, 1080 and 1.0.
        playerListeners.fireVideoSizeChanged(width, height, pixelWidthHeightRatio);
    }

    // ExoPlayer 2.14 reports the output the frame was rendered to
    @Override
    public void onRenderedFirstFrame(Object output, long renderTimeMs) {
        // Only a Surface output is passed on, and any other output object reaches listeners as
        // null.
        onRenderedFirstFrame(output instanceof Surface ? (Surface) output : null);
    }

    public void onRenderedFirstFrame(Surface surface) {
        playerListeners.fireRenderedFirstFrame(surface);
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        playerListeners.fireOnVideoInputFormatChanged(format);
    }

    @Override
    public void onVideoDisabled(DecoderCounters decoderCounters) {
        playerListeners.fireVideoDisabled(decoderCounters);
    }

    @Override
    public void onDecoderInitializationError(@NonNull MediaCodecRenderer.DecoderInitializationException e) {
        // Codes 2 and 5 are passed with the decoder exception kept as the cause, so listeners can
        // inspect the original failure.
        BranovexPlayerException error = new BranovexPlayerException(2, 5, "Error while initializing the video decoder", e);
        playerListeners.fireError(error);
    }

    @Override
    public void onCryptoError(@NonNull MediaCodec.CryptoException e) {
        BranovexPlayerException error;
        // The extra detail is the exception message, a space and the codec error code, e.g. "msg
        // 4". When the message is null, the detail is null rather than the bare code.
        error = new BranovexPlayerException(2, 6, MSG_VIDEO_CRYPTO_ERROR, e, null != e.getMessage() ?
                e.getMessage() + " " + e.getErrorCode() : null);
        playerListeners.fireError(error);
    }
}
