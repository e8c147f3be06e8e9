/*
 * Supplies subtitle style previews: every build() call returns a new ExoSubtitlesPreview, so
 * callers never share one.
 */
package com.branovex.android.subtitles;

import androidx.annotation.NonNull;

/** Builds previews of the subtitles style drawn with ExoPlayer's SubtitleView. */
public class ExoSubtitlesPreviewBuilder implements SubtitlesPreviewBuilder {
    @NonNull
    @Override
    public SubtitlesPreview build() {
        return new ExoSubtitlesPreview();
    }
}
