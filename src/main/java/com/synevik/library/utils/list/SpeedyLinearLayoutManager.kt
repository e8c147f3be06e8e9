/*
 * Provides a LinearLayoutManager whose smoothScrollToPosition runs a LinearSmoothScroller with a
 * fixed per-pixel scroll time. The constructors only forward to the superclass. Each smooth scroll
 * builds a new SpeedyScroller aimed at the requested position and starts it.
 */
package com.synevik.library.utils.list

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * LayoutManager which speeds scrolling up using SpeedyScroller
 */

class SpeedyLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context?) : super(context)
    constructor(
        context: Context?,
        orientation: Int,
        reverseLayout: Boolean
    ) : super(
        context,
        orientation,
        reverseLayout
    )
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int,
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        position: Int
    ) {
        val context = recyclerView.context
        val scroller = SpeedyScroller(context)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    private class SpeedyScroller(context: Context) : LinearSmoothScroller(context) {
        /**
         * This returns milliseconds per pixel, so a larger value scrolls more slowly. For example,
         * at 420 dpi it gives 175 / 420 ≈ 0.417 ms, about 417 ms for 1000 px.
         */
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics) = 175f / displayMetrics.densityDpi
    }
}
