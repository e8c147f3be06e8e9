/*
 * Turns stored subtitle preferences into a SubtitlesStyle through the library's builder.
 * createSubtitleStyle resolves each preference key from a string resource and reads the value with
 * small helpers that expect numbers stored as strings. Most values go to the builder together with
 * a second argument that is true only when the user set something other than the default. Colours
 * use a separate reader, so a colour that was never chosen can be told apart from an explicit zero
 * colour.
 */
package com.solrivan.mobile.playback.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.branovex.android.subtitles.SubtitleFonts;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.solrivan.mobile.R;

/**
 * Builds the subtitle style based on user preferences.
 */
public class StyleBuilder {

    private final Context context;
    private final SharedPreferences preferences;

    public StyleBuilder(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public SubtitlesStyle createSubtitleStyle() {
        SubtitlesStyle.Builder builder = SubtitlesStyle.Builder.create(context, false);

        int selectedFontResource = readInt(R.string.prefs_subtitle_font_key, 0);
        builder.typeface(SubtitleFonts.get(selectedFontResource, context));
        builder.fontScale(readFloat(R.string.prefs_subtitle_font_scale_key, 1.0f));

        Integer fontSize = readInt(R.string.prefs_subtitle_font_size_key, 0);
        // A stored size of 0 counts as unset, so the second argument is false; for example, "14"
        // passes 14 with true.
        builder.fontSize(fontSize, fontSize != 0);

        Integer foregroundColor = color(R.string.prefs_subtitle_foreground_color_key);
        if (foregroundColor != null) {
            builder.foregroundColor(foregroundColor, true);
        }
        // Opacity is read only for a colour whose alpha is above zero; a colour stored as "0" has
        // alpha 0, so its opacity preference is skipped.
        if (foregroundColor != null && Color.alpha(foregroundColor) > 0) {
            builder.foregroundOpacity(readFloat(R.string.prefs_subtitle_text_opacity_key, 1.0f));
        }

        // The edge type counts as set only when it differs from the library default, which is also
        // the fallback when nothing is stored.
        int edgeType = readInt(R.string.prefs_subtitle_edge_type_key, SubtitlesStyle.DEFAULT_EDGE_TYPE);
        builder.edgeType(edgeType, edgeType != SubtitlesStyle.DEFAULT_EDGE_TYPE);

        Integer edgeColor = color(R.string.prefs_subtitle_edge_color_key);
        if (edgeColor != null) {
            builder.edgeColor(edgeColor, true);
        }

        int edgeThickness = readInt(R.string.prefs_subtitle_edge_thickness_key, 0);
        builder.edgeThickness(edgeThickness, edgeThickness != 0);

        int edgeBlurRadius = readInt(R.string.prefs_subtitle_edge_blur_radius_key, 0);
        builder.edgeBlurRadius(edgeBlurRadius, edgeBlurRadius != 0);

        Integer backgroundColor = color(R.string.prefs_subtitle_background_color_key);
        if (backgroundColor != null) {
            builder.backgroundColor(backgroundColor, true);
        }
        if (backgroundColor != null && Color.alpha(backgroundColor) > 0) {
            builder.backgroundOpacity(readFloat(R.string.prefs_subtitle_background_opacity_key, 1.0f));
        }

        Integer windowColor = color(R.string.prefs_subtitle_window_color_key);
        if (windowColor != null) {
            builder.windowColor(windowColor, true);
        }
        if (windowColor != null && Color.alpha(windowColor) > 0) {
            builder.windowOpacity(readFloat(R.string.prefs_subtitle_window_opacity_key, 1.0f));
        }

        // Unlike the other settings, this one is stored as a real boolean, so it is read with
        // getBoolean instead of the string helpers.
        builder.drawBeyondVideoArea(preferences.getBoolean(key(R.string.prefs_subtitle_canvas_area_key), false));

        // Margins are passed without a set flag; a missing key gives 0.
        builder.topMargin(readInt(R.string.prefs_subtitle_top_margin_key, 0));
        builder.bottomMargin(readInt(R.string.prefs_subtitle_bottom_margin_key, 0));
        builder.leftMargin(readInt(R.string.prefs_subtitle_left_margin_key, 0));
        builder.rightMargin(readInt(R.string.prefs_subtitle_right_margin_key, 0));

        return builder.get();
    }

    /**
     * Returns null for the "Default" marker or a missing key, 0 for "0", and otherwise the result
     * of Color.parseColor. For example, "#FF0000" gives opaque red 0xFFFF0000, while an unparsable
     * string throws IllegalArgumentException out of createSubtitleStyle.
     */
    private Integer color(int colorPrefId) {
        // to distinguish between non-existing color and not-set color we do not use readInt()
        final String colorValue = preferences.getString(key(colorPrefId), "Default");
        if (colorValue.equals("Default")) {
            return null;
        } else if (colorValue.equals("0")) {
            return 0;
        } else {
            return Color.parseColor(colorValue);
        }
    }

    /**
     * A missing key gives defValue, such as 1.0f for full opacity; a stored string that is not a
     * number throws NumberFormatException to the caller.
     */
    private float readFloat(int opacityPrefKey, float defValue) {
        String stringValue = preferences.getString(key(opacityPrefKey), null);
        if (stringValue == null) {
            return defValue;
        } else {
            return Float.parseFloat(stringValue);
        }
    }

    /**
     * A missing key gives defValue; a non-numeric string such as "abc" throws
     * NumberFormatException, because no fallback applies once an entry exists.
     */
    private int readInt(int intPrefId, int defValue) {
        // the value is stored as a String
        String entry = preferences.getString(key(intPrefId), null);
        if (entry == null) {
            return defValue;
        } else {
            return Integer.parseInt(entry);
        }
    }

    /**
     * Preference keys are kept as string resources, so every read first resolves the resource id
     * through the context.
     */
    private String key(int resId) {
        return context.getResources().getString(resId);
    }


}
