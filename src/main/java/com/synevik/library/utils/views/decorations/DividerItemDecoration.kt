/*
 * Paints divider lines between RecyclerView rows after they are drawn and reserves no space, as
 * getItemOffsets is left at its default. onDraw skips the last adapter row and, with a
 * DividerStyle, every row it rejects, then places the drawable under (vertical) or to the right of
 * (horizontal) each remaining child.
 */
package com.synevik.library.utils.views.decorations

import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a divider after each row but the last, inset by innerStart and innerEnd. With a style,
 * only rows it reports as expandable get one.
 */
class DividerItemDecoration(
    private val divider: Drawable,
    private val innerStart: Int = 0,
    private val innerEnd: Int = 0,
    dividerColor: Int? = null,
    private val dividerThickness: Int = 1,
    private val dividerStyle: DividerStyle? = null
) : RecyclerView.ItemDecoration() {

    interface DividerStyle {
        fun isExpandable(position: Int): Boolean
    }

    /**
     * Defaults to vertical; setOrientation accepts RecyclerView.HORIZONTAL for a line at each
     * child's right edge.
     */
    private var orientation = RecyclerView.VERTICAL

    init {
        if (dividerColor != null && divider is ColorDrawable) divider.color = dividerColor
    }

    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // With 5 items, count - 1 is 4, so rows 0 to 3 get a divider and row 4 none.
            if (position == RecyclerView.NO_POSITION || position >= count - 1) continue
            if (dividerStyle != null && !dividerStyle.isExpandable(position)) continue
            // Adding the translation keeps the line attached to a row while it animates.
            val shift = child.translationY.toInt()
            if (orientation == RecyclerView.VERTICAL) {
                val top = child.bottom + shift
                divider.setBounds(parent.paddingLeft + innerStart, top, parent.width - parent.paddingRight - innerEnd, top + dividerThickness)
            } else {
                val left = child.right + child.translationX.toInt()
                divider.setBounds(left, child.top + innerStart, left + dividerThickness, child.bottom - innerEnd)
            }
            divider.draw(canvas)
        }
    }
}
