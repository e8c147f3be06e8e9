/*
 * Draws a white arc with round ends, 3 dp wide, and redraws it on every setProgress.
 */
package com.synevik.library.utils.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring that fills clockwise from the top as the progress (0 to 100) grows. */
class HCCircularProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val stroke = 3 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
    }
    private val oval = RectF()

    var progress = 0f
        private set

    fun setProgress(value: Float) {
        // 150 becomes 100, and -5 becomes 0.
        progress = value.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The oval is inset by the stroke width so the thick stroke stays inside the view.
        oval.set(stroke, stroke, width - stroke, height - stroke)
        // -90 degrees is twelve o'clock; a progress of 25 sweeps 90 degrees, round to three
        // o'clock.
        canvas.drawArc(oval, -90f, 360f * progress / 100f, false, paint)
    }
}
