/*
 * Accumulates vertical scroll and reports true after more than threshold pixels downward. It
 * reports false after more than threshold upward, or whenever the first item is visible.
 */
package com.synevik.library.utils.views.fab_down

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScrollThresholdListener(
    private val threshold: Float,
    private val listener: ((buttonShow: Boolean) -> Unit)? = null
) : RecyclerView.OnScrollListener() {

    companion object ScrollThresholdMarker

    private var scrolledDistance = 0f

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Requires a LinearLayoutManager, since any other layout manager makes this cast throw.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            listener?.invoke(false)
        } else {
            // The sum is not reset on a direction change. With threshold 300, dy 200 then -100
            // leaves 100, so 201 more downward is needed.
            if (dy > 0) {
                scrolledDistance += dy

                if (scrolledDistance > threshold) {
                    scrolledDistance = 0f
                    listener?.invoke(true)
                }
            } else {
                scrolledDistance += dy

                if (scrolledDistance < -threshold) {
                    listener?.invoke(false)
                    scrolledDistance = 0f
                }
            }
        }
    }
}
