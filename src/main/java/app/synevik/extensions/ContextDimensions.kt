/*
 * Converts a dimension resource to whole pixels using this context's resources.
 */
package app.synevik.extensions

import android.content.Context
import androidx.annotation.DimenRes

fun Context.getDimenPixelSize(@DimenRes dimenId: Int): Int = resources.getDimensionPixelSize(dimenId)
