package util

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import kotlin.math.roundToInt

/**
 * Calculates view height in pixels based on its width and video ratio
 *
 * If video ratio is undefined, then it returns hardcoded height for 16:9 ratio
 *
 * @param width desired view width in pixels
 * @param videoWidth real video width
 * @param videoHeight real video height
 * @return view height in pixels
 */
internal fun calculateHeight(videoWidth: Float?, videoHeight: Float?, width: Int): Int {
    // Both dimensions must be positive, or the fallback avoids dividing by zero. Example: width
    // 1080 at 1920x1080 gives 608.
    return if (videoWidth != null && videoWidth > 0f && videoHeight != null && videoHeight > 0f) {
        (width / (videoWidth / videoHeight)).roundToInt()
    } else {
        // If video ratio is undefined set "most typical" 16:9 ratio
        width / 16 * 9
    }
}

internal fun Context.getWidth(width: Int): Int {
    // A non-positive width means no width was given, so the full display width is used instead.
    return if (width > 0) {
        width
    } else {
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        size.x
    }
}
