package com.branovex.android.subtitles;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Class that provides access to default subtitle fonts
 */
public final class SubtitleFonts {
    private static final String TAG = "SubtitleFonts";
    public static final int FONT_DEFAULT = 0;
    public static final int FONT_SANS_SERIF = 1;
    public static final int FONT_SANS_SERIF_MONOSPACE = 2;
    public static final int FONT_SERIF = 3;
    public static final int FONT_SERIF_MONOSPACE = 4;
    public static final int FONT_CASUAL = 5;
    public static final int FONT_CURSIVE = 6;
    public static final int FONT_SMALL_CAPITALS = 7;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SubtitleFont {
    }

    /**
     * Indexed by the FONT_* constants, so order and length must match them. Null slots are filled
     * lazily from assets on first get.
     */
    private static final Typeface[] FONTS = new Typeface[]{Typeface.DEFAULT, Typeface.SANS_SERIF, Typeface.MONOSPACE, Typeface.SERIF, null, null, null, null};

    // Asset path that will be used as the default for common subtitle font types if not replaced
    private static String DEFAULT_ASSET_FONT_SERIF_MONOSPACE = "fonts/texgyrecursor/texgyrecursor-regular.otf";
    private static String DEFAULT_ASSET_FONT_CASUAL = "fonts/MarckScript/MarckScript-Regular.ttf";
    private static String DEFAULT_ASSET_FONT_CURSIV = "fonts/LobsterTwo/LobsterTwo-Regular.ttf";
    private static String DEFAULT_ASSET_FONT_SMALL_CAPITALS = "fonts/Uberlin/Uberlin.ttf";

    /**
     * Keyed by Typeface identity as used in setVariant; getVariant only finds a variant when
     * passed that same instance.
     */
    private static Map<Typeface, Map<Integer, Typeface>> VARIANTS = new HashMap<>();


    /**
     * Contains valid font family values with mappings for the system supported generic family types
     */
    private static final Map<String, Integer> GENERIC_FONT_FAMILIES = new HashMap<>();

    /**
     * The family/typeface mappings for any custom fonts within the application
     */
    private static final Map<String, Typeface> CUSTOM_NORMAL_FONTS = new HashMap<>();

    private SubtitleFonts() {
    }

    @NonNull
    public static Typeface get(@SubtitleFont int type, @NonNull Context context) {
        // Valid range is 0 to FONTS.length - 1, for example 0 to 7 with eight slots.
        if (type < 0 || type >= FONTS.length) {
            throw new IllegalArgumentException("Unknown font type: " + type + ". The font type needs to be 0 <= fontType <= " + (FONTS.length - 1));
        }
        Typeface font = FONTS[type];
        // Load default font from assets
        if (font == null) {
            // Slots 0 to 3 only reach this switch after set stored null there; they then fall back
            // to the platform typefaces.
            switch (type) {
                default:
                    break;
                case FONT_DEFAULT:
                    font = Typeface.DEFAULT;
                    break;
                case FONT_SANS_SERIF:
                    font = Typeface.SANS_SERIF;
                    break;
                case FONT_SANS_SERIF_MONOSPACE:
                    font = Typeface.MONOSPACE;
                    break;
                case FONT_SERIF:
                    font = Typeface.SERIF;
                    break;
                case FONT_CASUAL:
                    font = maybeLoadFont(context, DEFAULT_ASSET_FONT_CASUAL);
                    break;
                case FONT_SERIF_MONOSPACE:
                    font = maybeLoadFont(context, DEFAULT_ASSET_FONT_SERIF_MONOSPACE);
                    break;
                case FONT_CURSIVE:
                    font = maybeLoadFont(context, DEFAULT_ASSET_FONT_CURSIV);
                    break;
                case FONT_SMALL_CAPITALS:
                    font = maybeLoadFont(context, DEFAULT_ASSET_FONT_SMALL_CAPITALS);
                    break;
            }
            // An asset that fails to load falls back to DEFAULT, and that fallback is cached, so
            // loading is not retried.
            if (font == null) {
                font = Typeface.DEFAULT;
            }
            // Caches the resolved typeface so each asset is read at most once per slot until set
            // replaces it.
            FONTS[type] = font;
        }
        return font;
    }

    /**
     * Gets the font for the specified generic or custom font family
     * <p>
     * If the family is not supported, defaults to {@link SubtitleFonts#FONT_DEFAULT}
     *
     * @param family  The font family
     * @param context the android context
     * @return the typeface associated with the specified font, default otherwise
     */
    public static Typeface get(@NonNull String family, @NonNull Context context) {
        // Generic names are matched case-insensitively with all whitespace removed, for example
        // "Monospace Serif" becomes "monospaceserif".
        String mappedFamily = family.toLowerCase(Locale.getDefault()).replaceAll("\\s+", "");
        final Integer type = GENERIC_FONT_FAMILIES.get(mappedFamily);
        if (type != null) {
            return get(type, context);
        }
        // Check for custom normal fonts
        final Typeface customFont = CUSTOM_NORMAL_FONTS.get(family);
        if (customFont != null) {
            return customFont;
        }
        Log.w(TAG, "Unable to resolve font for family: " + family);
        return get(SubtitleFonts.FONT_DEFAULT, context);
    }

    /**
     * Returns a variant of the current font with the specified style.
     * <p>
     * <b>NOTE:</b> Use {@link #setVariant} to add new variations to the Fonts.
     *
     * @param typeface the typeface to get a variant from.
     * @param style    the font style
     * @return typeface with the same name in a new style
     */
    public static Typeface getVariant(Typeface typeface, int style) {
        if (typeface != null) {
            // Compares against the typeface's own style, so asking for the style it already has
            // returns it unchanged.
            if (typeface.getStyle() == style) {
                // Return current if that's the one we want.
                return typeface;
            }
            // Lookup if we have the correct variant
            final Map<Integer, Typeface> typefaceMap = VARIANTS.get(typeface);
            if (typefaceMap != null) {
                final Typeface cachedVariant = typefaceMap.get(style);
                if (cachedVariant != null) {
                    return cachedVariant;
                }
            }
        }

        // Fall-back to Android API
        return Typeface.create(typeface, style);
    }

    /**
     * Defines a new variant of the current font that will be returned by {@link #getVariant(Typeface, int)}.
     *
     * @param context     the android context
     * @param type        the font type
     * @param variantFont a typeface to use as a new variant for the chosen type
     * @param style       the style (e.g. bold, italic)
     */
    public static void setVariant(@NonNull Context context, @SubtitleFont int type, @NonNull Typeface variantFont, int style) {
        // Registers against whatever get currently returns for this type, so a later set for the
        // same type does not carry the variant.
        setVariant(get(type, context), variantFont, style);
    }

    /**
     * Defines a new variant of the current font that will be returned by {@link #getVariant(Typeface, int)}.
     *
     * @param font        the font to set a variant for
     * @param variantFont a typeface to use as a new variant for the chosen type.
     * @param style       the style (e.g. bold, italic)
     */
    public static void setVariant(@NonNull Typeface font, @NonNull Typeface variantFont, int style) {
        Map<Integer, Typeface> typefaceMap = VARIANTS.get(font);
        // Creates the per-font map on first use; a repeated style overwrites the earlier variant.
        if (typefaceMap == null) {
            typefaceMap = new HashMap<>();
            VARIANTS.put(font, typefaceMap);
        }
        typefaceMap.put(style, variantFont);
    }

    /**
     * Accepts null, which makes the next get reload that slot's default.
     */
    public static void set(int type, Typeface font) {
        if (type < 0 || type >= FONTS.length) {
            throw new IllegalArgumentException("Unknown font type: " + type + ". The font type needs to be 0 <= fontType <= " + (FONTS.length - 1));
        }
        FONTS[type] = font;
    }

    /**
     * Add a custom font to be used by any family defined in the subtitle data
     *
     * @param family The custom font family
     * @param font   the typeface to use
     */
    public static void addCustomFont(@NonNull String family, @NonNull Typeface font) {
        CUSTOM_NORMAL_FONTS.put(family, font);
    }

    @Nullable
    private static Typeface maybeLoadFont(@NonNull Context context, String file) {
        try {
            return Typeface.createFromAsset(context.getAssets(), file);
        } catch (Exception e) {
            Log.e(TAG, "Unable to load subtitle font from " + file + ": " + e.getMessage(), e);
            return null;
        }
    }

    static {
        // Keys must already be lowercase with no whitespace to match the normalisation in
        // get(String, Context).
        GENERIC_FONT_FAMILIES.put("default", FONT_DEFAULT);
        GENERIC_FONT_FAMILIES.put("monospace", FONT_SANS_SERIF_MONOSPACE);
        GENERIC_FONT_FAMILIES.put("sansserif", FONT_SANS_SERIF);
        GENERIC_FONT_FAMILIES.put("serif", FONT_SERIF);
        GENERIC_FONT_FAMILIES.put("monospacesansserif", FONT_SANS_SERIF_MONOSPACE);
        GENERIC_FONT_FAMILIES.put("monospacedsansserif", FONT_SANS_SERIF_MONOSPACE);
        GENERIC_FONT_FAMILIES.put("monospaceserif", FONT_SERIF_MONOSPACE);
        GENERIC_FONT_FAMILIES.put("monospacedserif", FONT_SERIF_MONOSPACE);
        GENERIC_FONT_FAMILIES.put("proportionalsansserif", FONT_SANS_SERIF);
        GENERIC_FONT_FAMILIES.put("proportionalserif", FONT_SERIF);
        GENERIC_FONT_FAMILIES.put("cursive", FONT_CURSIVE);
        GENERIC_FONT_FAMILIES.put("casual", FONT_CASUAL);
        GENERIC_FONT_FAMILIES.put("smallcapitals", FONT_SMALL_CAPITALS);
    }


}
