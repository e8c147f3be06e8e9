package com.branovex.android.subtitles;

import androidx.annotation.NonNull;

/**
 * SubtitlesPreviewBuilder is responsible for creating the preview logic, and returning a {@link SubtitlesPreview} object when
 * requested.
 */
public interface SubtitlesPreviewBuilder {

    /**
     * Should create the preview logic and return a new {@link SubtitlesPreview} instance
     */
    @NonNull
    SubtitlesPreview build();
}
