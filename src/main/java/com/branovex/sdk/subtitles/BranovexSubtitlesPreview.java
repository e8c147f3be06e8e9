/*
 * Previews one subtitle line by running caller-supplied text through the same parser and view used
 * for playback. getView builds a single SubtitlesView on first call. Size changes on that view
 * re-parse the text and redraw it. setText re-parses and redraws, and onStyleChange restyles and
 * redraws, only once the view exists. Text set earlier is kept and drawn when the view first gets
 * a size. Each update wraps the text in a one-cue WebVTT document and renders it at time zero.
 */
package com.branovex.sdk.subtitles;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.subtitles.SubtitlesPreview;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.utils.Log;

/**
 * The implementation of the preview display for Branovex
 */
class BranovexSubtitlesPreview implements SubtitlesPreview {
    private static final String TAG = "SubtitlesPreview";

    /**
     * Created by getView and reused afterwards; while it is null, setText only stores the text and
     * onStyleChange does nothing.
     */
    private SubtitlesView view;
    /**
     * Last text passed to setText, kept so that a later size change can rebuild the model from it.
     */
    private String text;

    @NonNull
    @Override
    public View getView(@NonNull Context context) {
        if (view == null) {
            view = new SubtitlesView(context) {

                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    //If we are in preview mode we assume the dimensions are the same than
                    // the actual view ones (canvas) since we don't have a way to know the video
                    // dimensions.
                    setMeasuredVideoDimensions(w, h);
                    // Rebuild the model for the new size, then request a redraw so the new layout
                    // is shown.
                    BranovexSubtitlesPreview.this.updateModel();
                    BranovexSubtitlesPreview.this.view.invalidate();
                }
            };
            view.setImagePool(new ImagePool());
        }
        return view;
    }

    @Override
    public void setText(@NonNull String text) {
        this.text = text;
        if (view != null) {
            updateModel();
            view.invalidate();
        }
    }

    private void updateModel() {
        if (view == null) {
            return;
        }
        try {
            // A new helper is made for each update, bound to the main looper and given no renderer
            // handler; only parseString is used on it here.
            SubtitleParserHelper helper = new SubtitleParserHelper(Looper.getMainLooper(), null);
            helper.setType(SubtitleParserHelper.TYPE_WEBVTT);
            // The cue starts at zero, so update(0) below falls inside it and the text is shown.
            helper.parseString("WEBVTT\n" +
                    "\n" +
                    "1\n" +
                    "00:00:00.000 --> 00:00:1.000\n" +
                    text + "\n", "", 0);
            view.setJNIHelper(helper);
            view.update(0);

        } catch (Exception e) {
            // If parsing throws, setJNIHelper is skipped, so any model the view already holds
            // stays in place.
            Log.e(TAG, "Error while parsing subtitle:" + e.getMessage(), e);
        }

    }

    @Override
    public void onStyleChange(@Nullable SubtitlesStyle newStyle) {
        if (view != null) {
            view.onStyleChange(newStyle);
            view.invalidate();
        }
    }
}
