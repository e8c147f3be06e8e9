/*
 * Chooses readable text colours for a background and sets colour alpha. A background counts as
 * light when its luminance is above 0.54, and it then gets translucent black text; otherwise it
 * gets white text.
 */
package app.synevik.extensions

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

/** Colour of a colour resource, on every API level. */
fun getColor(context: Context, @ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

/**
 * Light backgrounds get black at alpha 221 of 255, and dark ones get fully opaque white.
 */
internal fun textColorOn(backgroundColor: Int): Int {
    val isLight = isLightBackground(backgroundColor)
    return ColorUtils.setAlphaComponent(
        if (isLight) Color.BLACK else Color.WHITE,
        if (isLight) 221 else 255
    )
}

internal fun withAlpha(color: Int, alpha: Float): Int = ColorUtils.setAlphaComponent(color, (alpha * 255).toInt())

internal fun parseColorOrNull(string: String): Int? {
    return try {
        Color.parseColor(string)
    } catch (_: Exception) {
        null
    }
}

internal fun textColorFor(backgroundColor: Int): Int = textColorForTone(isLightBackground(backgroundColor))

/**
 * 0.87 * 255 = 221.85, which truncates to 221, so both tones share that alpha here.
 */
private fun textColorForTone(isLightBackground: Boolean): Int = ColorUtils.setAlphaComponent(
    if (isLightBackground) Color.BLACK else Color.WHITE,
    (0.87f * 255).toInt()
)

internal fun isLightBackground(backgroundColor: Int): Boolean = ColorUtils.calculateLuminance(backgroundColor) > 0.54
