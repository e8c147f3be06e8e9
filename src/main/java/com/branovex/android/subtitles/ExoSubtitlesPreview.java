/*
 * Renders a sample caption with ExoPlayer's SubtitleView so subtitle style choices can be
 * previewed. The view is created lazily on the first getView call and shows the stored text as a
 * single cue. setText always stores the text but pushes it to the view only once the view exists.
 * onStyleChange turns a SubtitlesStyle into a CaptionStyleCompat and applies it, and it expects
 * getView to have run first because it uses the view without a null check.
 */
package com.branovex.android.subtitles;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.SubtitleView;

import java.util.Collections;

class ExoSubtitlesPreview implements SubtitlesPreview {
    private SubtitleView view;
    /**
     * Kept so that a view created later by getView can show the latest text.
     */
    private String text;

    public ExoSubtitlesPreview() {
        setText("Captions will look like this");
    }

    @Override
    public void onStyleChange(SubtitlesStyle style) {
        CaptionStyleCompat subStyle = new CaptionStyleCompat(
                style.foregroundColor,
                style.backgroundColor,
                style.windowColor,
                style.edgeType,
                style.edgeColor,
                style.typeface);
        view.setStyle(subStyle);
    }

    @NonNull
    @Override
    public View getView(@NonNull Context context) {
        // Created once and reused on later calls, even if a different context is passed.
        if (view == null) {
            view = new SubtitleView(context);
            view.setCues(Collections.singletonList(new Cue(text)));
        }

        return view;
    }

    @Override
    public void setText(@NonNull String text) {
        this.text = text;
        if (view != null) {
            view.setCues(Collections.singletonList(new Cue(this.text)));
        }
    }
}
