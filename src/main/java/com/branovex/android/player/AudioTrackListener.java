/*
 * Turns audio sink, decoder and decryption failures into BranovexPlayerException instances and
 * broadcasts them through the PlayerListeners object given at construction. Each error handler
 * builds one exception from a numeric type and reason, a fixed message and the original cause,
 * then calls fireError once. The success callbacks (enable, input format, session id, underrun,
 * decoder initialized, disable) have empty bodies.
 */
package com.branovex.android.player;

import android.media.MediaCodec;

import androidx.annotation.NonNull;

import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;

/**
 * Listener that reacts to audio related exceptions.
 */
public class AudioTrackListener implements AudioRendererEventListener, MediaTrackEventListener {

    /**
     * Used by both the track initialization and track configuration handlers, so those two errors
     * carry the same message.
     */
    private static final String MSG_AUDIO_TRACK_INITIALIZATION = "Error while initializing the audio track";

    private static final String MSG_AUDIO_WRITE = "Error while writing data to the audio track";

    private static final String MSG_AUDIO_DECODER_INITIALIZATION = "Error while initializing the audio decoder";

    private static final String MSG_AUDIO_CRYPTO_ERROR = "Error decrypting audio data";

    /**
     * The only output of this class: every error handler forwards to it, and the non-null
     * annotation lets them call it without checks.
     */
    @NonNull
    private final PlayerListeners playerListeners;

    public AudioTrackListener(@NonNull PlayerListeners playerListeners) {
        this.playerListeners = playerListeners;
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {

    }

    public void onAudioSessionId(int audioSessionId) {

    }

    @Override
    public void onAudioInputFormatChanged(Format format) {

    }

    /**
     * Underruns are ignored, so no error reaches listeners for them.
     */
    public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
    }

    public void onAudioTrackInitializationError(@NonNull AudioSink.InitializationException e) {
        final BranovexPlayerException playerException = new BranovexPlayerException(
                2,
                1,
                MSG_AUDIO_TRACK_INITIALIZATION,
                e);
        playerListeners.fireError(playerException);

    }

    public void onAudioTrackConfigurationError(@NonNull AudioSink.ConfigurationException e) {
        // Configuration failures reuse the initialization type, reason and message, so listeners
        // can tell the two apart only through the wrapped cause.
        final BranovexPlayerException playerException = new BranovexPlayerException(
                2, // error type
                1, // error reason
                MSG_AUDIO_TRACK_INITIALIZATION, // message
                e);
        playerListeners.fireError(playerException);
    }

    public void onAudioTrackWriteError(@NonNull AudioSink.WriteException e) {
        // Write errors use a different type and reason pair from initialization errors, keeping
        // the sink's WriteException as the cause.
        final BranovexPlayerException playerException = new BranovexPlayerException(
                1,
                2,
                MSG_AUDIO_WRITE,
                e);
        playerListeners.fireError(playerException);
    }

    @Override
    public void onAudioDecoderInitialized(String decode, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onDecoderInitializationError(@NonNull MediaCodecRenderer.DecoderInitializationException e) {
        // Decoder initialization failures share their type with track initialization errors but
        // use a different reason.
        final BranovexPlayerException playerException = new BranovexPlayerException(
                2,
                2,
                MSG_AUDIO_DECODER_INITIALIZATION,
                e);
        playerListeners.fireError(playerException);
    }

    @Override
    public void onCryptoError(@NonNull MediaCodec.CryptoException e) {
        final BranovexPlayerException playerException;
        // The detail string appends the numeric error code to the exception message; a message
        // "key missing" with code 2 gives "key missing 2". When the message is null, the detail is
        // null and the code is not reported.
        playerException = new BranovexPlayerException(
                2,
                4,
                MSG_AUDIO_CRYPTO_ERROR,
                e,
                e.getMessage() != null ? e.getMessage() + " " + e.getErrorCode() : null);

        playerListeners.fireError(playerException);
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {

    }
}
