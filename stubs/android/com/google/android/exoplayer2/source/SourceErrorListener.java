/*
 * Stand-in for MediaSource.SourceErrorListener of the vendor's ExoPlayer 2.9.6 fork (not served;
 * a type cannot be nested into 2.14.2's MediaSource, so the SDK names it as this top-level type),
 * written from the SDK's callers: asked which source to play when the current one fails.
 */
package com.google.android.exoplayer2.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.RetryCounter;

public interface SourceErrorListener {
    enum SwitchType { Auto, Restart }

    /** The source to switch to, or null to keep failing. */
    @Nullable
    SourceData onError(@NonNull String currentUri, @NonNull Exception exception, @NonNull RetryCounter counter);

    final class SourceData {
        public final SwitchType switchType;
        public final String manifestUrl;

        public SourceData(@NonNull String manifestUrl) {
            this(SwitchType.Auto, manifestUrl);
        }

        public SourceData(@NonNull SwitchType switchType, @NonNull String manifestUrl) {
            this.switchType = switchType;
            this.manifestUrl = manifestUrl;
        }
    }
}
