/*
 * Reads optional styled attributes and returns null instead of a default when the attribute is
 * unset.
 */
package com.tornelin.widget.extensions

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import androidx.annotation.StyleableRes
import androidx.core.content.res.ResourcesCompat

fun TypedArray.getColorOrNull(@StyleableRes index: Int): Int? {
    // Int.MAX_VALUE marks a missing colour, so a stored colour of exactly that value also reads as
    // null.
    val colorInt = getColor(index, Int.MAX_VALUE)
    return if (colorInt == Int.MAX_VALUE) null else colorInt
}

fun TypedArray.getTypefaceOrNull(context: Context, @StyleableRes index: Int): Typeface? {
    // A resource id of 0 means no font was set.
    val fontResId = getResourceId(index, 0)
    return if (fontResId != 0) ResourcesCompat.getFont(context, fontResId) else null
}
