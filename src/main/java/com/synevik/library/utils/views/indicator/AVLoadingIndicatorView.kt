/*
 * Hosts a BaseIndicator inside a View. The indicator draws into the padded content area and asks
 * for redraws through onInvalidate. The view's attach and visibility callbacks start its animators
 * only when the view is both attached and visible, and stop them otherwise.
 */
package com.synevik.library.utils.views.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.synevik.library.utils.views.indicator.animation.TriplePulseIndicator

/** Shows a looping pulse indicator while it is visible and attached. */
class AVLoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val indicator: BaseIndicator =
        TriplePulseIndicator(2 * resources.displayMetrics.density).apply { color = Color.WHITE }

    init {
        // Every animation frame the indicator reports turns into a View redraw.
        indicator.onInvalidate = { invalidate() }
    }

    fun setIndicatorColor(color: Int) {
        indicator.color = color
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Bounds are the view minus its padding; the indicator translates the canvas to their
        // corner before drawing.
        indicator.bounds.set(paddingLeft, paddingTop, w - paddingRight, h - paddingBottom)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        indicator.draw(canvas)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (visibility == VISIBLE) indicator.start()
    }

    override fun onDetachedFromWindow() {
        indicator.stop()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE && isAttachedToWindow) indicator.start() else indicator.stop()
    }
}
