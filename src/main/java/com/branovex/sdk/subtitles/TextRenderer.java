/*
 * Each call draws the fragment once in its fill colour. Depending on the edge type, it first draws
 * extra copies or sets a shadow. Every paint is a copy, so the font's own paint is never changed.
 * The canvas is scaled for the call and restored afterwards, so x, y and all pixel sizes are
 * multiplied by scale.
 */
package com.branovex.sdk.subtitles;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.subtitles.SubtitlesStyle;

/**
 * Draws one text fragment of the subtitles engine at (x, y) in video pixels, scaled to the
 * canvas, with the fragment's font and edge (outline, drop shadow, raised or depressed); a
 * style's overridden foreground and edge colours replace the fragment's own.
 */
class TextRenderer {
    private final float x;
    private final float y;
    @Nullable
    private final String text;
    @NonNull
    private final FontContext font;
    @NonNull
    private final Canvas canvas;
    @Nullable
    private final SubtitlesStyle style;
    private final float scale;

    TextRenderer(float x, float y, @Nullable String text, @NonNull FontContext font, @NonNull Canvas canvas,
                 @Nullable SubtitlesStyle style, float scale) {
        this.x = x;
        this.y = y;
        this.text = text;
        this.font = font;
        this.canvas = canvas;
        this.style = style;
        this.scale = scale;
    }

    void drawText() {
        // Null or empty text draws nothing and leaves the canvas untouched.
        if (text == null || text.isEmpty()) {
            return;
        }
        TextPaint paint = new TextPaint(font.textPaint);
        if (style != null && style.overrideForegroundColor) {
            paint.setColor(style.foregroundColor);
        }
        int edgeColor = style != null && style.overrideEdgeColor ? style.edgeColor : font.outlineColorARGB;
        int edgeType = style != null && style.overrideEdgeType ? style.edgeType : font.edgeType;
        // Thickness and blur are at least 1, so a fragment with zero outline thickness still gets
        // a 1 px edge before scaling.
        float thickness = Math.max(1, style != null && style.overrideEdgeThickness ? style.edgeThickness : font.outlineThicknessPx);
        float blur = Math.max(1, style != null && style.overrideEdgeBlurRadius ? style.edgeBlurRadius : font.outlineBlurRadiusPx);

        canvas.save();
        canvas.scale(scale, scale);
        switch (edgeType) {
            case SubtitlesStyle.EDGE_TYPE_OUTLINE: {
                TextPaint outline = new TextPaint(paint);
                outline.setStyle(Paint.Style.STROKE);
                // A stroke straddles the glyph outline, and the fill drawn last covers its inner
                // half. A width of thickness * 2 therefore leaves the full thickness visible
                // outside; thickness 3 gives a 6 px stroke.
                outline.setStrokeWidth(thickness * 2);
                outline.setStrokeJoin(Paint.Join.ROUND);
                outline.setColor(edgeColor);
                canvas.drawText(text, x, y, outline);
                break;
            }
            case SubtitlesStyle.EDGE_TYPE_DROP_SHADOW:
                // The shadow is set on the main paint, so it appears with the final draw, offset
                // right and down by the thickness.
                paint.setShadowLayer(blur, thickness, thickness, edgeColor);
                break;
            case SubtitlesStyle.EDGE_TYPE_RAISED:
            case SubtitlesStyle.EDGE_TYPE_DEPRESSED: {
                boolean raised = edgeType == SubtitlesStyle.EDGE_TYPE_RAISED;
                // Raised draws a white copy up-left and an edge-colour copy down-right, and
                // depressed does the reverse, each half the thickness away. Thickness 4 shifts
                // them by 2 px. The main text then covers the centre.
                float offset = thickness / 2f;
                TextPaint shade = new TextPaint(paint);
                shade.setColor(raised ? Color.WHITE : edgeColor);
                canvas.drawText(text, x - offset, y - offset, shade);
                shade.setColor(raised ? edgeColor : Color.WHITE);
                canvas.drawText(text, x + offset, y + offset, shade);
                break;
            }
            default:
                break;
        }
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }
}
