/*
 * Base for looping indicators: subclasses supply animators and a draw routine in local
 * coordinates, and this class owns the shared fill paint, the bounds offset and the start/stop
 * lifecycle. Animators are created once, on the first start, and reused. Update listeners live in
 * a map, so stop can strip them all and the next start can attach them again.
 */
package com.synevik.library.utils.views.indicator

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

/** Paints one frame of a looping indicator animation within its bounds and runs its animators. */
abstract class BaseIndicator {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private var animators: ArrayList<ValueAnimator>? = null
    private val updateListeners = HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener>()

    val bounds = Rect()

    /** Called when a new frame is due; the hosting view redraws. */
    var onInvalidate: (() -> Unit)? = null

    var color: Int
        get() = paint.color
        set(value) { paint.color = value }

    abstract fun draw(canvas: Canvas, paint: Paint)

    abstract fun createAnimators(): ArrayList<ValueAnimator>

    fun draw(canvas: Canvas) {
        val saved = canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        draw(canvas, paint)
        canvas.restoreToCount(saved)
    }

    fun width() = bounds.width()

    fun height() = bounds.height()

    fun registerUpdateListener(animator: ValueAnimator, listener: ValueAnimator.AnimatorUpdateListener) {
        updateListeners[animator] = listener
    }

    fun invalidateIndicator() {
        onInvalidate?.invoke()
    }

    fun start() {
        // createAnimators runs only on the first start; later starts reuse the same list, and a
        // start while any animator runs does nothing more.
        val list = animators ?: createAnimators().also { animators = it }
        if (isRunning()) return
        // Only listeners registered before this call get attached.
        list.forEach { animator ->
            updateListeners[animator]?.let { animator.addUpdateListener(it) }
            animator.start()
        }
        invalidateIndicator()
    }

    fun stop() {
        animators?.forEach { animator ->
            animator.removeAllUpdateListeners()
            animator.end()
        }
    }

    fun isRunning() = animators?.any { it.isStarted } == true
}
