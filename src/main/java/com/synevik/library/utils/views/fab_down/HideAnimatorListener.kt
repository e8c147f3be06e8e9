/*
 * Animator listener that passes false to the callback when the animation ends and true when it is
 * cancelled; start and repeat are ignored.
 */
package com.synevik.library.utils.views.fab_down

import android.animation.Animator

class HideAnimatorListener(private val callback: ((eventType: Boolean) -> Unit)?) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        callback?.invoke(false)
    }

    override fun onAnimationCancel(animation: Animator?) {
        callback?.invoke(true)
    }

    override fun onAnimationStart(animation: Animator?) {
    }
}
