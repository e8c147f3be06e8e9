/*
 * Keeps one process-wide manager. Its capabilities are read once, from the first non-null context,
 * and returned unchanged afterwards.
 */
package com.branovex.android.player;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.audio.AudioCapabilities;

/** Keeps the audio capabilities (passthrough encodings) of the device the SDK plays on. */
public final class AudioCapabilitiesManager {
    private static AudioCapabilitiesManager instance;

    @Nullable
    private AudioCapabilities audioCapabilities;

    private AudioCapabilitiesManager() {
    }

    /** The shared manager; a context (the first one given) reads the capabilities. */
    public static synchronized AudioCapabilitiesManager getInstance(@Nullable Context context) {
        // The method is synchronized, so two threads asking at once cannot create two managers or
        // read the capabilities twice.
        if (instance == null) {
            instance = new AudioCapabilitiesManager();
        }
        // Once the capabilities have been read, they are never read again, and every later context
        // is ignored.
        if (context != null && instance.audioCapabilities == null) {
            instance.audioCapabilities = AudioCapabilities.getCapabilities(context);
        }
        return instance;
    }

    /** Null until a context was given. */
    @Nullable
    public AudioCapabilities getAudioCapabilities() {
        return audioCapabilities;
    }
}
