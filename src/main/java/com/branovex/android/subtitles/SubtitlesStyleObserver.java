/*
 * Callback interface with one method, handed the new subtitles style or null.
 */
package com.branovex.android.subtitles;

import androidx.annotation.Nullable;

/** Told when the subtitles style changes (null: back to the default style). */
public interface SubtitlesStyleObserver {
    void onStyleChange(@Nullable SubtitlesStyle style);
}
