/*
 * Two callbacks: one for a codec that failed to initialise and one for a decryption failure
 * reported by MediaCodec.
 */
package com.branovex.android.player;

import android.media.MediaCodec;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;

/** Errors of a media track's decoder that the audio and video track listeners report. */
public interface MediaTrackEventListener {
    void onDecoderInitializationError(@NonNull MediaCodecRenderer.DecoderInitializationException e);

    void onCryptoError(@NonNull MediaCodec.CryptoException e);
}
