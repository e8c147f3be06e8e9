/*
 * Draws three concentric circles that each grow from the centre and fade out, with their cycles
 * staggered by 200 ms. Each circle i has its own slot in scales and alphas. draw reads every slot
 * on each frame, and a dedicated pair of animators writes slot i and calls invalidateIndicator.
 * Both arrays and both loops are sized for exactly three circles.
 */
package com.synevik.library.utils.views.indicator.animation

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.view.animation.LinearInterpolator

import com.synevik.library.utils.views.indicator.BaseIndicator

class TriplePulseIndicator(private val inset: Float): BaseIndicator() {
    /**
     * Index i matches the animator pair created for i, and both arrays must hold three entries to
     * match the 0..2 loops.
     */
    private val scales = floatArrayOf(1f, 1f, 1f)
    private val alphas = intArrayOf(255, 255, 255)

    override fun draw(canvas: Canvas, paint: Paint) {
        for (i in 0..2) {
            paint.alpha = alphas[i]
            // save and restore confine each circle's scale to that circle, so the next one starts
            // from an unscaled canvas.
            canvas.save()
            canvas.scale(scales[i], scales[i], width() / 2f, height() / 2f)
            canvas.drawCircle(
                width() / 2f,
                height() / 2f,
                (width() / 2 - inset),
                paint
            )
            canvas.restore()
        }
    }

    override fun createAnimators(): ArrayList<ValueAnimator> {
        val animators = arrayListOf<ValueAnimator>()
        // Offsets in ms for circles 0, 1 and 2. startDelay applies only to the first run, after
        // which each pair repeats every 1000 ms, so circle 1 stays 200 ms behind circle 0. Until
        // its delay ends, a circle keeps its initial scale 1 and alpha 255.
        val delays = longArrayOf(0, 200, 400)
        for (i in 0..2) {
            val scaleAnim = ValueAnimator.ofFloat(0f, 1f).apply {
                interpolator = LinearInterpolator()
                duration = 1000
                repeatCount = -1
                registerUpdateListener(this) {
                    scales[i] = it.animatedValue as Float
                    invalidateIndicator()
                }
                startDelay = delays[i]
            }

            val alphaAnim = ValueAnimator.ofInt(255, 0).apply {
                interpolator = LinearInterpolator()
                duration = 1000
                repeatCount = -1
                registerUpdateListener(this) {
                    alphas[i] = it.animatedValue as Int
                    invalidateIndicator()
                }
                startDelay = delays[i]
            }

            animators.add(scaleAnim)
            animators.add(alphaAnim)
        }
        return animators
    }
}
