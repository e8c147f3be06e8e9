package com.branovex.sdk.subtitles;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.subtitles.SubtitlesStyle;

/**
 * The view the native subtitles engine draws into: at each {@link #update(long)} the parser
 * helper builds its render model for the position, and {@link #onDraw(Canvas)} lets it render that
 * model through a {@link SubtitlesRenderContext} and the {@link ImagePool} of its images.
 */
public class SubtitlesView extends View {
    @NonNull
    private final SubtitlesRenderContext renderContext;
    @Nullable
    private SubtitleParserHelper helper;
    @Nullable
    private ImagePool imagePool;
    @Nullable
    private SubtitlesStyle style;

    public SubtitlesView(@NonNull Context context) {
        super(context);
        renderContext = new SubtitlesRenderContext(context);
    }

    void setJNIHelper(@Nullable SubtitleParserHelper helper) {
        this.helper = helper;
        if (helper != null) {
            applyStyle(helper, style);
        }
    }

    void setImagePool(@Nullable ImagePool imagePool) {
        this.imagePool = imagePool;
    }

    /** Builds the render model for the position and redraws when it changed. */
    void update(long positionUs) {
        SubtitleParserHelper h = helper;
        if (h != null && h.updateRenderModel(positionUs)) {
            postInvalidate();
        }
    }

    public void setMeasuredVideoDimensions(int videoWidth, int videoHeight) {
        renderContext.setMeasuredVideoDimensions(videoWidth, videoHeight);
    }

    void onStyleChange(@Nullable SubtitlesStyle style) {
        this.style = style;
        renderContext.onStyleChange(style);
        if (helper != null) {
            applyStyle(helper, style);
        }
        postInvalidate();
    }

    /** Hands the style to the engine; each value applies only where the style overrides it. */
    private static void applyStyle(@NonNull SubtitleParserHelper h, @Nullable SubtitlesStyle s) {
        if (s == null) {
            return;
        }
        h.setRenderForegroundColor(s.foregroundColor, s.overrideForegroundColor);
        h.setRenderBackgroundColor(s.backgroundColor, s.overrideBackgroundColor);
        h.setRenderWindowColor(s.windowColor, s.overrideWindowColor);
        h.setRenderEdgeColor(s.edgeColor, s.overrideEdgeColor);
        if (s.overrideEdgeType) {
            h.setRenderEdgeType(s.edgeType);
        }
        h.setRenderEdgeThickness(s.edgeThickness, s.overrideEdgeThickness);
        h.setRenderEdgeBlurRadius(s.edgeBlurRadius, s.overrideEdgeBlurRadius);
        h.setRenderFontSize(s.fontSize, s.overrideFontSize);
        h.setRenderFontScale(s.fontScale);
        h.enableRenderDrawOnCanvasArea(s.drawBeyondVideoArea);
        h.setRenderTopMargin(s.topMargin);
        h.setRenderBottomMargin(s.bottomMargin);
        h.setRenderLeftMargin(s.leftMargin);
        h.setRenderRightMargin(s.rightMargin);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        SubtitleParserHelper h = helper;
        ImagePool pool = imagePool;
        if (h == null || pool == null) {
            return;
        }
        renderContext.setCanvas(canvas);
        pool.setCanvas(canvas);
        h.render(renderContext, pool);
        pool.setCanvas(null);
    }
}
