/*
 * Builds a two-colour linear gradient over a square of sideSizePx, with its line running through
 * the centre at the given angle in degrees.
 */
package com.tornelin.widget.extensions

import android.graphics.LinearGradient
import android.graphics.Shader
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

fun createLinearGradient(
    startColor: Int,
    endColor: Int,
    degrees: Double,
    sideSizePx: Int
): LinearGradient {
    val radian = Math.toRadians(degrees)
    val x = sideSizePx.toDouble()
    val y = x
    val halfX = sideSizePx / 2F
    val halfY = halfX
    // For example, side 100 at 0 degrees gives start (0,50) and end (100,50), left to right, while
    // 90 degrees gives (50,0) to (50,100), top to bottom; each coordinate is clamped into 0..side.
    val startX = max(0.0, min(x, (halfX - cos(radian) * halfX))).toFloat()
    val startY = min(y, max(0.0, (halfY - sin(radian) * halfY))).toFloat()
    val endX = max(0.0, min(x, (halfX + cos(radian) * halfX))).toFloat()
    val endY = min(y, max(0.0, (halfY + sin(radian) * halfY))).toFloat()
    return LinearGradient(
        startX, startY, endX, endY,
        intArrayOf(startColor, endColor),
        null,
        Shader.TileMode.CLAMP
    )
}
