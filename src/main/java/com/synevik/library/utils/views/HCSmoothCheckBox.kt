/*
 * Keeps the checked state and a fraction from 0 to 1 that onDraw uses to size the fill and fade in
 * the tick. A click calls toggle, which animates the fraction. setChecked from Checkable jumps
 * straight to the end value.
 */
package com.synevik.library.utils.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

/** A round check box that fills and draws its tick with a short animation when checked. */
class HCSmoothCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Checkable {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(checkBox: HCSmoothCheckBox, isChecked: Boolean)
    }

    private var checked = false
    private var fraction = 0f
    private var listener: OnCheckedChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tick = Path()
    private val density = resources.displayMetrics.density

    var checkedColor = 0xFF2196F3.toInt()

    init {
        setOnClickListener { toggle() }
    }

    fun setOnCheckedChangeListener(l: OnCheckedChangeListener?) {
        listener = l
    }

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) = setChecked(checked, false)

    fun setChecked(checked: Boolean, animate: Boolean) {
        // Setting the current state again does nothing: there is no redraw and no listener call.
        if (this.checked == checked) return
        this.checked = checked
        val target = if (checked) 1f else 0f
        if (animate) {
            // The animation starts from the current fraction, so a change in the middle of an
            // animation continues from wherever the fill is.
            ValueAnimator.ofFloat(fraction, target).apply {
                duration = 200
                addUpdateListener { fraction = it.animatedValue as Float; invalidate() }
            }.start()
        } else {
            fraction = target
            invalidate()
        }
        // Called at once, before any animation ends.
        listener?.onCheckedChanged(this, checked)
    }

    override fun toggle() = setChecked(!checked, true)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A 48 by 40 view gives r 20 and a centre at (24, 20).
        val r = minOf(width, height) / 2f
        val cx = width / 2f
        val cy = height / 2f
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        canvas.drawCircle(cx, cy, r, paint)
        paint.color = checkedColor
        canvas.drawCircle(cx, cy, r * fraction, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2 * density
        paint.color = if (checked) checkedColor else Color.LTGRAY
        // A 2 dp stroke centred 1 dp inside the edge spans from r minus 2 dp to r, so the ring
        // stays inside the view.
        canvas.drawCircle(cx, cy, r - density, paint)
        if (fraction > 0f) {
            paint.color = Color.WHITE
            tick.reset()
            tick.moveTo(cx - r * 0.45f, cy)
            tick.lineTo(cx - r * 0.1f, cy + r * 0.35f)
            tick.lineTo(cx + r * 0.45f, cy - r * 0.3f)
            // At fraction 0.5 the tick's alpha is 127. Setting paint.color on the next draw
            // restores full alpha, because a colour carries its own alpha.
            paint.alpha = (255 * fraction).toInt()
            canvas.drawPath(tick, paint)
        }
    }
}
