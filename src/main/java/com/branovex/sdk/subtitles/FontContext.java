/*
 * Holds the paint and edge settings for one run of subtitle text; other code reads them when it
 * measures and draws text. The constructor sets up an anti-aliased TextPaint with underline,
 * strike-through, size, color and left alignment, and chooses a typeface. An override typeface in
 * the render context wins when it has one; otherwise the named font is looked up through
 * SubtitleFonts. The edge values are stored exactly as given.
 */
package com.branovex.sdk.subtitles;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;

import com.branovex.android.subtitles.SubtitleFonts;

class FontContext {

    private static final String TAG = "FontContext";

    /**
     * Set up once in the constructor; ascent, descent and measureTextWidth all read from it.
     */
    @NonNull
    final TextPaint textPaint;

    private final SubtitlesRenderContext renderContext;

    /**
     * The edge fields are only stored for other code to read; nothing in this class applies them
     * to textPaint.
     */
    final int outlineThicknessPx;
    final int outlineBlurRadiusPx;
    final int outlineColorARGB;
    final int edgeType;

    public FontContext(@NonNull SubtitlesRenderContext context,
                       int colorARGB,
                       String fontName,
                       float sizePx,
                       boolean isDecorationUnderline,
                       boolean isDecorationLineThrough,
                       boolean boldDominant,
                       boolean isBold,
                       boolean isItalic,
                       boolean isItalicDominant,
                       int outlineThicknessPx,
                       int outlineBlurRadiusPx,
                       int outlineColorARGB,
                       int edgeType) {

        this.renderContext = context;

        this.outlineThicknessPx = outlineThicknessPx;
        this.outlineBlurRadiusPx = outlineBlurRadiusPx;
        this.outlineColorARGB = outlineColorARGB;
        this.edgeType = edgeType;

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG |
                Paint.LINEAR_TEXT_FLAG);

        textPaint.setUnderlineText(isDecorationUnderline);
        textPaint.setStrikeThruText(isDecorationLineThrough);

        // Italic is used when either italic flag is set; boldDominant is never read here, so bold
        // follows isBold alone.
        Typeface typeFace = getTypeFace(fontName,
                isBold,
                isItalic || isItalicDominant);
        textPaint.setTypeface(typeFace);
        textPaint.setTextSize(sizePx);
        textPaint.setColor(colorARGB);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Paint ascent is negative above the baseline, so it is negated to give a positive height,
     * e.g. -18 becomes 18.
     */
    float ascent() {
        return -textPaint.ascent();
    }

    float descent() {
        return textPaint.descent();
    }

    /**
     * A null or empty fragment returns 0 without calling the paint.
     */
    float measureTextWidth(String fragment) {
        return (fragment != null && !fragment.isEmpty()) ? textPaint.measureText(fragment) : 0;
    }

    private Typeface getTypeFace(String fontName, boolean isBold, boolean isItalic) {
        int style = getFontStyle(isBold, isItalic);
        // An override typeface replaces fontName entirely; only the bold and italic variant is
        // still applied to it.
        if (renderContext.overrideStyle != null && renderContext.overrideStyle.hasTypeface) {
            return SubtitleFonts.getVariant(renderContext.overrideStyle.typeface, style);
        } else {
            Typeface typeface = SubtitleFonts.get(fontName, renderContext.context);
            return SubtitleFonts.getVariant(typeface, style);
        }
    }

    /**
     * Combines the flags into a Typeface style: bold with italic gives BOLD|ITALIC, which equals
     * BOLD_ITALIC, and neither flag gives NORMAL.
     */
    private static int getFontStyle(boolean isBold, boolean isItalic) {
        int style = Typeface.NORMAL;
        if (isBold) {
            style = style | Typeface.BOLD;
        }
        if (isItalic) {
            style = style | Typeface.ITALIC;
        }
        return style;
    }


}
