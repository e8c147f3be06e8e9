/*
 * Animates a view's height open from zero or closed to zero by setting layoutParams.height each
 * frame and requesting layout. Both durations follow 1 dp per ms of height, capped at duration.
 * For example, a 300 px view at density 2 is 150 dp, so it takes 150 ms, while a 500 dp view is
 * cut to 200 ms.
 */
package app.synevik.extensions

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

fun View.expandView(duration: Long = 200, wrapContent: Boolean = false): Animation {
    // With wrapContent true the final height is the view's current height; otherwise it is
    // WRAP_CONTENT.
    val layoutHeight = if (wrapContent) height else ViewGroup.LayoutParams.WRAP_CONTENT
    measure(
        ViewGroup.LayoutParams.MATCH_PARENT,
        layoutHeight
    )

    val targetHeight = measuredHeight

    layoutParams.height = 0
    visibility = View.VISIBLE
    val a = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // On the last frame the height is set to layoutHeight instead of measured pixels, so
            // with WRAP_CONTENT the view keeps sizing to its content.
            layoutParams.height = if (interpolatedTime == 1f)
                layoutHeight
            else
                (targetHeight * interpolatedTime).toInt()
            requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    // Expansion speed of 1dp/ms
    val animationTime = (targetHeight / context.resources.displayMetrics.density).toLong()
    a.duration = if (animationTime <= duration) animationTime else duration
    startAnimation(a)

    return a
}

fun View.collapseView(duration: Long = 200L, onAnimationEnd: () -> Unit = {}) {
    val initialHeight = measuredHeight

    val a = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // The last frame only hides the view; its height stays at the last computed value.
            if (interpolatedTime == 1f) {
                visibility = View.GONE
            } else {
                layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                requestLayout()
            }
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    // Collapse speed of 1dp/ms
    val animationTime = (initialHeight / context.resources.displayMetrics.density).toLong()
    a.duration = if (animationTime <= duration) animationTime else duration
    a.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}

        override fun onAnimationEnd(animation: Animation) {
            onAnimationEnd.invoke()
        }

        override fun onAnimationRepeat(animation: Animation) {}

    })
    startAnimation(a)
}
