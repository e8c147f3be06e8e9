/*
 * Stand-in for ManifestFallbackException of the vendor's ExoPlayer 2.9.6 fork (not served; 2.14.2
 * has no such type), written from the SDK's callers: a manifest that could not be used, with the
 * manifest url to fall back to and why (parsing failed, or playback has to restart there).
 */
package com.google.android.exoplayer2.source;

import androidx.annotation.Nullable;

import java.io.IOException;

public final class ManifestFallbackException extends IOException {
    public enum Type { Parsing, Restarting, Switching }

    public final Type type;
    @Nullable
    public final String manifestUrl;

    public ManifestFallbackException(Type type, @Nullable String manifestUrl, String message, @Nullable Throwable cause) {
        super(message, cause);
        this.type = type;
        this.manifestUrl = manifestUrl;
    }
}
