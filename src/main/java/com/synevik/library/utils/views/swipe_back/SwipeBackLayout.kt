/*
 * Turns a vertical drag over its content into a swipe to dismiss. onInterceptTouchEvent watches
 * the gesture and takes it over once a single finger has moved past the touch slop. After that,
 * onTouchEvent moves the first child along with the finger and decides what happens on release.
 */
package com.synevik.library.utils.views.swipe_back

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Lets the user drag its content up or down; let go past a quarter of the height, it closes the
 * activity, else the content springs back.
 */
class SwipeBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startY = 0f
    private var dragging = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { startY = ev.rawY; dragging = false }
            MotionEvent.ACTION_MOVE -> if (ev.pointerCount == 1 && abs(ev.rawY - startY) > touchSlop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val content = getChildAt(0) ?: return false
        when (event.actionMasked) {
            // The offset is measured in screen coordinates from the down point, not from where the
            // drag was taken over.
            MotionEvent.ACTION_MOVE -> content.translationY = event.rawY - startY
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                // Example: with a height of 1600 px the threshold is 400 px either way; the
                // activity closes only when the context is itself an Activity.
                if (abs(content.translationY) > height / 4f) (context as? Activity)?.finish()
                else content.animate().translationY(0f).setDuration(150).start()
            }
        }
        return true
    }
}
