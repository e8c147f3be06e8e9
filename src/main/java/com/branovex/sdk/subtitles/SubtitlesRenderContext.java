/*
 * Adapts an Android Canvas to the RendererContext drawing calls used to paint subtitles. Until
 * setCanvas is called, every drawing call returns without effect and the canvas width and height
 * read as 0. setMeasuredVideoDimensions supplies the video size used to scale text to the canvas,
 * and onStyleChange stores a style override that is passed to each TextRenderer. The two Paint
 * objects are reused and reconfigured on every line or rectangle call.
 */
package com.branovex.sdk.subtitles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.subtitles.SubtitlesStyle;

class SubtitlesRenderContext implements RendererContext {

    @NonNull
    final Context context;

    /**
     * Both stay 0 until setMeasuredVideoDimensions; a zero width makes text use a scale of 1.
     */
    private int videoWidth; // size of the video the overlay is built for
    private int videoHeight;

    /**
     * Stroke style is set once in the constructor; only color and alpha change per call.
     */
    @NonNull
    private final Paint linePaint;

    /**
     * Style, color and alpha are all reset on each rectangle call.
     */
    @NonNull
    private final Paint rectPaint;

    /**
     * Null means no override; handed to every TextRenderer created for a fragment.
     */
    @Nullable
    SubtitlesStyle overrideStyle;

    /**
     * Null until setCanvas; each drawing method checks it first.
     */
    @Nullable
    private Canvas subtitlesCanvas;

    SubtitlesRenderContext(@NonNull Context context) {
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.context = context;
        this.linePaint = new Paint();
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.rectPaint = new Paint();
    }

    void setCanvas(@NonNull Canvas canvas) {
        subtitlesCanvas = canvas;
    }

    void onStyleChange(@Nullable SubtitlesStyle style) {
        overrideStyle = style;
    }

    void setMeasuredVideoDimensions(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    @Override
    public int getCanvasWidth() {
        return subtitlesCanvas != null ? subtitlesCanvas.getWidth() : 0;
    }

    @Override
    public int getCanvasHeight() {
        return subtitlesCanvas != null ? subtitlesCanvas.getHeight() : 0;
    }

    @Override
    public int getVideoWidth() {
        return this.videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return this.videoHeight;
    }

    @Override
    public void save() {
        if (subtitlesCanvas == null) {
            return;
        }
        subtitlesCanvas.save();
    }

    @Override
    public void restore() {
        if (subtitlesCanvas == null) {
            return;
        }
        subtitlesCanvas.restore();
    }

    @Override
    public void translate(int dx, int dy) {
        if (subtitlesCanvas == null) {
            return;
        }
        subtitlesCanvas.translate(dx, dy);
    }

    @Override
    public void scale(float sx, float sy) {
        if (subtitlesCanvas == null) {
            return;
        }
        subtitlesCanvas.scale(sx, sy);
    }

    @Override
    public void clipRect(int x1, int y1, int x2, int y2) {
        if (subtitlesCanvas == null) {
            return;
        }
        subtitlesCanvas.clipRect(x1, y1, x2, y2);
    }

    @Override
    public void drawTextFragment(float x, float y, @Nullable String text, @NonNull FontContext ctx) {
        if (subtitlesCanvas == null) {
            return;
        }

        TextRenderer textRenderer;

        // Example: a 1920-pixel-wide canvas with videoWidth 1280 gives 1.5; the zero check avoids
        // dividing by zero.
        float scale1 = videoWidth == 0 ? 1f : (float) getCanvasWidth() / videoWidth;

        // A new TextRenderer is built for each fragment.
        textRenderer = new TextRenderer(x, y, text, ctx, subtitlesCanvas, overrideStyle, scale1);

        textRenderer.drawText();
    }

    @Override
    public void drawLine(
            int x1, int y1,
            int x2, int y2,
            int color, float opacity) {

        // Color 0 is fully transparent black in ARGB, so nothing is drawn for it or for
        // non-positive opacity.
        if (subtitlesCanvas == null || color == 0 || opacity <= 0.0f) {
            return;
        }

        linePaint.setColor(color);
        // Replaces the color's own alpha; for example, opacity 0.5 gives round(127.5) = 128.
        linePaint.setAlpha(Math.round(opacity * 255));
        subtitlesCanvas.drawLine(x1, y1, x2, y2, linePaint);
    }

    private void drawRectImpl(
            int x1, int y1,
            int x2, int y2,
            int color, float opacity,
            boolean isFill) {

        if (subtitlesCanvas == null || color == 0 || opacity <= 0.0f) {
            return;
        }

        rectPaint.setColor(color);
        rectPaint.setStyle(isFill ? Paint.Style.FILL : Paint.Style.STROKE);
        rectPaint.setAlpha(Math.round(opacity * 255));
        subtitlesCanvas.drawRect(x1, y1, x2, y2, rectPaint);
    }

    @Override
    public void drawRect(
            int left, int top,
            int right, int bottom,
            int color, float opacity,
            boolean filled) {
        if (subtitlesCanvas == null || color == 0 || opacity <= 0.0f) {
            return;
        }

        // Style is set per call because the same Paint serves both filled and outlined rectangles.
        rectPaint.setColor(color);
        rectPaint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        rectPaint.setAlpha(Math.round(opacity * 255));
        subtitlesCanvas.drawRect(left, top, right, bottom, rectPaint);

    }

    @Override
    public void eraseRect(int x, int y, int x1, int y1) {
        if (subtitlesCanvas == null) {
            return;
        }

        // Rect takes right and bottom edges, given here as x1 and y1.
        Rect r = new Rect(x, y, x1, y1);
        // Save and restore keep the clip limited to this erase; CLEAR mode sets pixels transparent
        // whatever the color.
        subtitlesCanvas.save();
        subtitlesCanvas.clipRect(r);
        subtitlesCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        subtitlesCanvas.restore();
    }
}
