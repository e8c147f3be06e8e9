/*
 * Centres a 48 dp square pulse indicator in a FrameLayout and forwards colour changes to it; the
 * indicator view starts and stops its own animation.
 */
package com.synevik.library.utils.views.waiting_view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView

/** The screen shown while the SDK gets ready: a pulse indicator in the middle. */
class HCWaitingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val indicator = AVLoadingIndicatorView(context)

    init {
        val size = (48 * resources.displayMetrics.density).toInt()
        addView(indicator, LayoutParams(size, size, Gravity.CENTER))
    }

    fun setIndicatorColor(color: Int) = indicator.setIndicatorColor(color)
}
