/*
 * Describes subtitle appearance as an immutable value made through Builder, which starts from
 * fixed defaults, from the system captioning settings, or from an existing style. Opacities live
 * only in the builder: the constructor folds each one into the alpha of its colour, so a built
 * style keeps no separate opacity. Each overridable value travels with its own flag, and whoever
 * applies the style decides per flag whether to replace the track's own styling. Parcelling writes
 * ints, booleans and the font scale in fixed positions that the creator reads back through a fresh
 * builder.
 */
package com.branovex.android.subtitles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.accessibility.CaptioningManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * How subtitles are drawn: colours (with their opacity applied), edge, font, size and margins.
 * The boolean of each "override" setter tells whether the value replaces the one the subtitle
 * track itself styles. The typeface is not parcelled (it comes back as the default).
 */
public final class SubtitlesStyle implements Parcelable {
    /**
     * Numbered as CaptioningManager.CaptionStyle numbers its edge types, so values from the system
     * settings are stored without any mapping.
     */
    public static final int EDGE_TYPE_NONE = 0;
    public static final int EDGE_TYPE_OUTLINE = 1;
    public static final int EDGE_TYPE_DROP_SHADOW = 2;
    public static final int EDGE_TYPE_RAISED = 3;
    public static final int EDGE_TYPE_DEPRESSED = 4;

    public static final int DEFAULT_FOREGROUND_COLOR = Color.WHITE;
    public static final int DEFAULT_BACKGROUND_COLOR = Color.BLACK;
    public static final int DEFAULT_WINDOW_COLOR = Color.TRANSPARENT;
    public static final int DEFAULT_EDGE_TYPE = EDGE_TYPE_NONE;
    public static final int DEFAULT_EDGE_COLOR = Color.WHITE;
    /**
     * A null typeface means no custom font; hasTypeface is derived from it.
     */
    @Nullable public static final Typeface DEFAULT_TYPEFACE = null;

    /**
     * Colour fields hold ARGB values with the builder's opacity already applied.
     */
    public final int foregroundColor;
    public final boolean overrideForegroundColor;
    public final int backgroundColor;
    public final boolean overrideBackgroundColor;
    public final int windowColor;
    public final boolean overrideWindowColor;
    public final int edgeType;
    public final boolean overrideEdgeType;
    public final int edgeColor;
    public final boolean overrideEdgeColor;
    /**
     * Thickness and blur radius default to 0 and are stored as given, with no scaling here.
     */
    public final int edgeThickness;
    public final boolean overrideEdgeThickness;
    public final int edgeBlurRadius;
    public final boolean overrideEdgeBlurRadius;
    @Nullable public final Typeface typeface;
    /**
     * False whenever typeface is null, including after unparcelling.
     */
    public final boolean hasTypeface;
    /**
     * Multiplier taken from the system font scale, 1 by default; separate from fontSize, which has
     * its own override flag.
     */
    public final float fontScale;
    public final int fontSize;
    public final boolean overrideFontSize;
    public final boolean drawBeyondVideoArea;
    /**
     * Margins default to 0 and pass through unchanged; none has an override flag.
     */
    public final int topMargin;
    public final int bottomMargin;
    public final int leftMargin;
    public final int rightMargin;

    private SubtitlesStyle(Builder b) {
        // Opacity is applied here rather than in the setters, so the order of colour and opacity
        // calls on the builder does not matter.
        foregroundColor = withOpacity(b.foregroundColor, b.foregroundOpacity);
        overrideForegroundColor = b.overrideForegroundColor;
        backgroundColor = withOpacity(b.backgroundColor, b.backgroundOpacity);
        overrideBackgroundColor = b.overrideBackgroundColor;
        windowColor = withOpacity(b.windowColor, b.windowOpacity);
        overrideWindowColor = b.overrideWindowColor;
        edgeType = b.edgeType;
        overrideEdgeType = b.overrideEdgeType;
        edgeColor = b.edgeColor;
        overrideEdgeColor = b.overrideEdgeColor;
        edgeThickness = b.edgeThickness;
        overrideEdgeThickness = b.overrideEdgeThickness;
        edgeBlurRadius = b.edgeBlurRadius;
        overrideEdgeBlurRadius = b.overrideEdgeBlurRadius;
        typeface = b.typeface;
        hasTypeface = b.typeface != null;
        fontScale = b.fontScale;
        fontSize = b.fontSize;
        overrideFontSize = b.overrideFontSize;
        drawBeyondVideoArea = b.drawBeyondVideoArea;
        topMargin = b.topMargin;
        bottomMargin = b.bottomMargin;
        leftMargin = b.leftMargin;
        rightMargin = b.rightMargin;
    }

    /** The colour with its alpha scaled by opacity (0..1). */
    private static int withOpacity(int color, float opacity) {
        // Opacity is clamped to 0..1 before scaling, then rounded: 0xFF00FF00 at opacity 0.5 gets
        // alpha round(127.5) = 128, giving 0x8000FF00, and an opacity of 2 acts as 1.
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, opacity)));
        // Keeps the RGB bits and replaces the top byte; the shift can make the int negative, which
        // is the usual form of an ARGB colour with high alpha.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * Mutable and chained, since each setter returns this; get() can be called again to make
     * further independent styles.
     */
    public static final class Builder {
        private int foregroundColor = DEFAULT_FOREGROUND_COLOR;
        private float foregroundOpacity = 1f;
        private boolean overrideForegroundColor;
        private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
        private float backgroundOpacity = 1f;
        private boolean overrideBackgroundColor;
        private int windowColor = DEFAULT_WINDOW_COLOR;
        private float windowOpacity = 1f;
        private boolean overrideWindowColor;
        private int edgeType = DEFAULT_EDGE_TYPE;
        private boolean overrideEdgeType;
        private int edgeColor = DEFAULT_EDGE_COLOR;
        private boolean overrideEdgeColor;
        private int edgeThickness;
        private boolean overrideEdgeThickness;
        private int edgeBlurRadius;
        private boolean overrideEdgeBlurRadius;
        private Typeface typeface = DEFAULT_TYPEFACE;
        private float fontScale = 1f;
        private int fontSize;
        private boolean overrideFontSize;
        private boolean drawBeyondVideoArea;
        private int topMargin, bottomMargin, leftMargin, rightMargin;

        /**
         * Private, so builders come only from the create methods or the parcel creator.
         */
        private Builder() {
        }

        /**
         * A builder with the SDK's defaults, or, with fromSystemSettings, the captioning style and
         * font scale the user set in the system's accessibility settings.
         */
        @NonNull
        public static Builder create(@NonNull Context context, boolean fromSystemSettings) {
            Builder b = new Builder();
            // Without fromSystemSettings no service is looked up and the builder keeps every
            // default.
            CaptioningManager cm = fromSystemSettings ? (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE) : null;
            // A disabled captioning setting also leaves all defaults in place.
            if (cm != null && cm.isEnabled()) {
                CaptioningManager.CaptionStyle s = cm.getUserStyle();
                // Only colours and edge values the user actually set are copied, each flagged as
                // an override; the rest keep their defaults with no override.
                if (s.hasForegroundColor()) b.foregroundColor(s.foregroundColor, true);
                if (s.hasBackgroundColor()) b.backgroundColor(s.backgroundColor, true);
                if (s.hasWindowColor()) b.windowColor(s.windowColor, true);
                if (s.hasEdgeType()) b.edgeType(s.edgeType, true);
                if (s.hasEdgeColor()) b.edgeColor(s.edgeColor, true);
                // Typeface and font scale are taken without a presence check whenever captioning
                // is enabled.
                b.typeface(s.getTypeface());
                b.fontScale(cm.getFontScale());
            }
            return b;
        }

        /** A builder holding the values of an existing style. */
        @NonNull
        public static Builder create(@NonNull SubtitlesStyle s) {
            Builder b = new Builder();
            // Colours are copied with their opacity already applied while the builder's opacities
            // stay 1, so get() reproduces them: an alpha times 1 rounds back to itself.
            b.foregroundColor = s.foregroundColor; b.overrideForegroundColor = s.overrideForegroundColor;
            b.backgroundColor = s.backgroundColor; b.overrideBackgroundColor = s.overrideBackgroundColor;
            b.windowColor = s.windowColor; b.overrideWindowColor = s.overrideWindowColor;
            b.edgeType = s.edgeType; b.overrideEdgeType = s.overrideEdgeType;
            b.edgeColor = s.edgeColor; b.overrideEdgeColor = s.overrideEdgeColor;
            b.edgeThickness = s.edgeThickness; b.overrideEdgeThickness = s.overrideEdgeThickness;
            b.edgeBlurRadius = s.edgeBlurRadius; b.overrideEdgeBlurRadius = s.overrideEdgeBlurRadius;
            b.typeface = s.typeface; b.fontScale = s.fontScale; b.fontSize = s.fontSize; b.overrideFontSize = s.overrideFontSize;
            b.drawBeyondVideoArea = s.drawBeyondVideoArea;
            b.topMargin = s.topMargin; b.bottomMargin = s.bottomMargin; b.leftMargin = s.leftMargin; b.rightMargin = s.rightMargin;
            return b;
        }

        /**
         * Setters store values without checks; opacity is clamped only when get() builds the
         * style.
         */
        public Builder foregroundColor(int color, boolean override) { foregroundColor = color; overrideForegroundColor = override; return this; }
        public Builder foregroundOpacity(float opacity) { foregroundOpacity = opacity; return this; }
        public Builder backgroundColor(int color, boolean override) { backgroundColor = color; overrideBackgroundColor = override; return this; }
        public Builder backgroundOpacity(float opacity) { backgroundOpacity = opacity; return this; }
        public Builder windowColor(int color, boolean override) { windowColor = color; overrideWindowColor = override; return this; }
        public Builder windowOpacity(float opacity) { windowOpacity = opacity; return this; }
        public Builder edgeType(int type, boolean override) { edgeType = type; overrideEdgeType = override; return this; }
        public Builder edgeColor(int color, boolean override) { edgeColor = color; overrideEdgeColor = override; return this; }
        public Builder edgeThickness(int thickness, boolean override) { edgeThickness = thickness; overrideEdgeThickness = override; return this; }
        public Builder edgeBlurRadius(int radius, boolean override) { edgeBlurRadius = radius; overrideEdgeBlurRadius = override; return this; }
        public Builder typeface(@Nullable Typeface typeface) { this.typeface = typeface; return this; }
        public Builder fontScale(float scale) { fontScale = scale; return this; }
        public Builder fontSize(int size, boolean override) { fontSize = size; overrideFontSize = override; return this; }
        public Builder drawBeyondVideoArea(boolean draw) { drawBeyondVideoArea = draw; return this; }
        public Builder topMargin(int margin) { topMargin = margin; return this; }
        public Builder bottomMargin(int margin) { bottomMargin = margin; return this; }
        public Builder leftMargin(int margin) { leftMargin = margin; return this; }
        public Builder rightMargin(int margin) { rightMargin = margin; return this; }

        /**
         * Each call makes a new style from the builder's current values.
         */
        @NonNull
        public SubtitlesStyle get() {
            return new SubtitlesStyle(this);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints 0 to 11 and booleans 0 to 8 are read back by these same indexes, followed by the
        // float, so reordering either side breaks the other.
        dest.writeIntArray(new int[]{foregroundColor, backgroundColor, windowColor, edgeType, edgeColor, edgeThickness,
                edgeBlurRadius, fontSize, topMargin, bottomMargin, leftMargin, rightMargin});
        dest.writeBooleanArray(new boolean[]{overrideForegroundColor, overrideBackgroundColor, overrideWindowColor,
                overrideEdgeType, overrideEdgeColor, overrideEdgeThickness, overrideEdgeBlurRadius, overrideFontSize, drawBeyondVideoArea});
        dest.writeFloat(fontScale);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubtitlesStyle> CREATOR = new Creator<SubtitlesStyle>() {
        @Override
        public SubtitlesStyle createFromParcel(Parcel in) {
            // Read in the order written: the int array, the boolean array, then the font scale.
            int[] i = in.createIntArray();
            boolean[] o = in.createBooleanArray();
            // Goes through a fresh builder whose opacities are 1 and whose typeface is the
            // default, so the stored colours come back exactly; o[8] is drawBeyondVideoArea, after
            // the eight override flags.
            Builder b = new Builder().foregroundColor(i[0], o[0]).backgroundColor(i[1], o[1]).windowColor(i[2], o[2])
                    .edgeType(i[3], o[3]).edgeColor(i[4], o[4]).edgeThickness(i[5], o[5]).edgeBlurRadius(i[6], o[6])
                    .fontSize(i[7], o[7]).topMargin(i[8]).bottomMargin(i[9]).leftMargin(i[10]).rightMargin(i[11])
                    .drawBeyondVideoArea(o[8]).fontScale(in.readFloat());
            return b.get();
        }

        @Override
        public SubtitlesStyle[] newArray(int size) {
            return new SubtitlesStyle[size];
        }
    };
}
