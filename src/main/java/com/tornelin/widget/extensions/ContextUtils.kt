/*
 * Two Context helpers: one reads a colour from the current theme by attribute, the other turns dp
 * into whole pixels through the screen's density in dpi.
 */
package com.tornelin.widget.extensions

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import androidx.annotation.AttrRes

/**
 * Resolves with reference following, so data holds the final color int; if the attribute is
 * missing from the theme, data is whatever TypedValue defaults to.
 */
fun Context.colorAttribute(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attr, typedValue, true)
    return typedValue.data
}

/**
 * densityDpi over 160 is the dp-to-px ratio; the multiplication comes first so the division loses
 * only the fraction.
 */
fun Context.convertDpToPixel(dp: Int): Int {
    // Integer math truncates: 3 dp at 420 dpi is 3 * 420 / 160 = 7 px, not 7.875.
    return dp * resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT
}
