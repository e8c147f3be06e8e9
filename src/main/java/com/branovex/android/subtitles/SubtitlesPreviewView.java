/*
 * A full-size FrameLayout that hosts a subtitle preview from the builder registered in
 * PlayerSDK.SUBTITLE_PREVIEW_BUILDER. At construction it builds the preview, adds the preview's
 * view, and sets sample text. Later style and text calls are forwarded to that preview. If no
 * builder is registered, the layout stays empty and those calls do nothing.
 */
package com.branovex.android.subtitles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.branovex.android.PlayerSDK;

/**
 * SubtitlesPreviewView displays current subtitles styles with some dummy text
 *
 */
public class SubtitlesPreviewView extends FrameLayout {

    /**
     * Null when no builder was registered at construction. It is never replaced afterwards.
     */
    private final SubtitlesPreview subtitlesPreview;

    public SubtitlesPreviewView(Context context) {
        this(context, null);
    }

    public SubtitlesPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitlesPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (PlayerSDK.SUBTITLE_PREVIEW_BUILDER != null) {
            this.subtitlesPreview = PlayerSDK.SUBTITLE_PREVIEW_BUILDER.build();
            // Index 0 keeps the preview beneath any children added later. getView runs before
            // setText, so the text goes straight into the existing view.
            addView(subtitlesPreview.getView(context), 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            subtitlesPreview.setText("Captions will look like this");
        } else {
            this.subtitlesPreview = null;
        }
    }

    public void setSubtitlesStyle(@NonNull SubtitlesStyle style) {
        // Skipped silently when no preview was built.
        if (subtitlesPreview != null) {
            subtitlesPreview.onStyleChange(style);
        }
    }

    public void setText(@NonNull String text) {
        if (subtitlesPreview != null) {
            subtitlesPreview.setText(text);
        }
    }
}
