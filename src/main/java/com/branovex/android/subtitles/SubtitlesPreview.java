package com.branovex.android.subtitles;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * SubtitlesPreview takes the responsibility of creating a preview of the current subtitles style and text
 *
 */
public interface SubtitlesPreview extends SubtitlesStyleObserver {

    /**
     * Creates and provides the android view displaying the subtitles. This should be used mainly by the UI components and does not
     * represent video player's overlay.
     *
     * @param context the android context
     * @return the view for subtitles
     */
    @NonNull
    View getView(@NonNull Context context);

    /**
     * Replace text to be displayed
     *
     * @param text sample to display
     */
    void setText(@NonNull String text);
}
