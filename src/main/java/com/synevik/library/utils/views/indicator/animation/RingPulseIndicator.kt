/*
 * Reuses the parent's circle drawing but outlines it as a ring whose line is inset pixels thick.
 * It also reverses the fade, so the ring becomes more opaque as it grows. The parent's draw still
 * reads the scale and alpha fields, which the animators here write before each invalidateIndicator
 * call.
 */
package com.synevik.library.utils.views.indicator.animation

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.view.animation.LinearInterpolator

class RingPulseIndicator(inset: Float) : CirclePulseIndicator(inset) {
    /**
     * Stroke style and width are set on the caller's paint before delegating, and the paint keeps
     * them after this call returns.
     */
    override fun draw(canvas: Canvas, paint: Paint) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = inset
        return super.draw(canvas, paint)
    }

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
        // Opacity here rises from 0 to 255, so the ring starts invisible and is fully opaque at
        // full size.
        val alphaAnim = ValueAnimator.ofInt(0, 255).apply {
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
