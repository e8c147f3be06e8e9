/*
 * Each build call returns a new BranovexSubtitlesPreview, so previews are never shared between
 * callers.
 */
package com.branovex.sdk.subtitles;

import androidx.annotation.NonNull;

import com.branovex.android.subtitles.SubtitlesPreview;
import com.branovex.android.subtitles.SubtitlesPreviewBuilder;

/** Builds previews of the subtitles style drawn by the SDK's own subtitles engine. */
class BranovexSubtitlesPreviewBuilder implements SubtitlesPreviewBuilder {
    @NonNull
    @Override
    public SubtitlesPreview build() {
        return new BranovexSubtitlesPreview();
    }
}
