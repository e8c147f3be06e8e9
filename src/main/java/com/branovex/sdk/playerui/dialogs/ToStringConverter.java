/*
 * Gives dialog labels from toString, with a configurable label for the null row that collectItems
 * adds when allowDisable is set.
 */
package com.branovex.sdk.playerui.dialogs;

import androidx.annotation.Nullable;

import com.branovex.utils.Converter;

/** Labels a value with its toString(); null (the "off"/automatic entry) gets the given label. */
public class ToStringConverter<T> implements Converter<T, String> {
    private final String nullLabel;

    public ToStringConverter() {
        // Without an argument, the null row reads "Disable".
        this("Disable");
    }

    public ToStringConverter(String nullLabel) {
        this.nullLabel = nullLabel;
    }

    @Override
    public String convert(@Nullable T source) {
        return source == null ? nullLabel : source.toString();
    }
}
