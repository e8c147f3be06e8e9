/*
 * Draws a filled circle that grows from nothing to full size while fading out, in an endless
 * one-second loop. draw reads the scale and alpha fields. createAnimators returns two linear
 * animators that write those fields and call invalidateIndicator on every update. The scale is
 * applied around the view's centre, and the radius is half the width minus inset.
 */
package com.synevik.library.utils.views.indicator.animation

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.view.animation.LinearInterpolator

import com.synevik.library.utils.views.indicator.BaseIndicator

open class CirclePulseIndicator(protected val inset: Float) : BaseIndicator() {
    var scale = 1f
    var alpha = 255

    override fun draw(canvas: Canvas, paint: Paint) {
        val inset = inset

        paint.alpha = alpha

        canvas.scale(scale, scale, width() / 2f, height() / 2f)
        paint.alpha = alpha
        canvas.drawCircle(
            width() / 2f,
            height() / 2f,
            (width() / 2 - inset),
            paint
        )
    }

    /**
     * Both animators share a 1000 ms linear cycle, and repeatCount -1 makes them repeat forever,
     * so size and opacity stay in step. For example, halfway through a cycle scale is 0.5 and
     * alpha is 127.
     */
    override fun createAnimators(): ArrayList<ValueAnimator> {
        val animators = arrayListOf<ValueAnimator>()
        var scaleAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = LinearInterpolator()
            duration = 1000
            repeatCount = -1
            registerUpdateListener(this) {
                scale = it.animatedValue as Float
                invalidateIndicator()
            }
        }
        val alphaAnim = ValueAnimator.ofInt(255, 0).apply {
            interpolator = LinearInterpolator()
            duration = 1000
            repeatCount = -1
            registerUpdateListener(this) {
                alpha = it.animatedValue as Int
                invalidateIndicator()
            }
        }
        animators.add(scaleAnim)
        animators.add(alphaAnim)
        return animators
    }
}
