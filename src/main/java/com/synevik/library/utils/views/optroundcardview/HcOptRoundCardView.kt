/*
 * Rounds a FrameLayout's corners one by one: a GradientDrawable background and a Path clip share
 * the same radii, built from four flags and one radius. Any change to the flags or the radius
 * rebuilds both and redraws. The clip path is rebuilt again on each size change, and dispatchDraw
 * clips the children to it.
 */
package com.synevik.library.utils.views.optroundcardview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A card whose four corners are rounded or square one by one (top left, top right, bottom left,
 * bottom right); the children are clipped to the same shape.
 */
open class HcOptRoundCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Defaults to 12 dp; assigning a new value reshapes the background and the clip at once.
     */
    var radius = 12 * resources.displayMetrics.density
        set(value) {
            field = value
            applyCorners()
        }
    private val corners = booleanArrayOf(true, true, true, true)
    private val shape = GradientDrawable().apply { setColor(Color.WHITE) }
    private val clipPath = Path()

    init {
        background = shape
        applyCorners()
    }

    fun setCardBackgroundColor(color: Int) = shape.setColor(color)

    fun showCorners(topLeft: Boolean, topRight: Boolean, bottomLeft: Boolean, bottomRight: Boolean) {
        corners[0] = topLeft
        corners[1] = topRight
        corners[2] = bottomLeft
        corners[3] = bottomRight
        applyCorners()
    }

    fun showAllCorners() = showCorners(true, true, true, true)

    fun hideAllCorners() = showCorners(false, false, false, false)

    /** The look of a group header folded shut: every corner rounded, no elevation. */
    fun applyCollapsedStyle() {
        elevation = 0f
        showAllCorners()
    }

    private fun radii(): FloatArray {
        // Example: showCorners(true, true, false, false) with radius 12 gives 12,12,12,12,0,0,0,0,
        // rounding only the top; the flag order differs from the clockwise order, hence r[3] comes
        // before r[2].
        val r = corners.map { if (it) radius else 0f }
        // GradientDrawable and Path take x/y pairs clockwise from top left.
        return floatArrayOf(r[0], r[0], r[1], r[1], r[3], r[3], r[2], r[2])
    }

    private fun applyCorners() {
        shape.cornerRadii = radii()
        // Before the first layout, width and height are 0; onSizeChanged redoes the clip once the
        // real size is known.
        updateClip(width, height)
        invalidate()
    }

    private fun updateClip(w: Int, h: Int) {
        clipPath.reset()
        clipPath.addRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), radii(), Path.Direction.CW)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateClip(w, h)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val saved = canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(saved)
    }
}
