/*
 * Parses language codes into a Locale. Underscores become hyphens because forLanguageTag reads
 * hyphenated tags, so "pt_BR" gives pt-BR.
 */
package com.branovex.utils;

import java.util.Locale;

/** Language tag helpers of the SDK. */
public final class LanguageUtils {
    private LanguageUtils() {}

    /** A locale from a language code or tag such as "en", "pt-BR" or "pt_BR". */
    public static Locale fromString(String language) {
        return Locale.forLanguageTag(language.replace('_', '-'));
    }
}
