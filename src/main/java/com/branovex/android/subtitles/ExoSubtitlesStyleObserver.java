/*
 * Applies subtitle styles to a SubtitleView supplied at construction. onStyleChange copies each
 * SubtitlesStyle field into a CaptionStyleCompat. A null style resets the view to the library's
 * default caption style.
 */
package com.branovex.android.subtitles;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;

public class ExoSubtitlesStyleObserver implements SubtitlesStyleObserver {

    private final SubtitleView view;

    public ExoSubtitlesStyleObserver(@NonNull SubtitleView view) {
        this.view = view;
    }

    @Override
    public void onStyleChange(@Nullable SubtitlesStyle style) {
        final CaptionStyleCompat subStyle;
        if (style != null) {
            // Arguments follow the CaptionStyleCompat constructor order: foreground, background,
            // window color, edge type, edge color, then typeface.
            subStyle = new CaptionStyleCompat(
                    style.foregroundColor,
                    style.backgroundColor,
                    style.windowColor,
                    style.edgeType,
                    style.edgeColor,
                    style.typeface);
        } else {
            subStyle = CaptionStyleCompat.DEFAULT;
        }

        view.setStyle(subStyle);
    }
}
