/*
 * Acts as a Coil target that shows each drawable in an ImageView and resizes the view around it.
 * Every Coil callback, from placeholder to success, error and clear, goes through applyDrawable.
 * That method sets the layout width to a max-width dimension and the height from toPixels, then
 * swaps in the drawable. The lifecycle callbacks set the resumed flag, which decides whether an
 * Animatable drawable runs. onDestroy clears the view's Coil request and empties the view.
 */
package com.synevik.library.utils.image.coil.target

import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import coil.drawable.CrossfadeDrawable
import coil.target.PoolableViewTarget
import coil.transition.TransitionTarget
import coil.util.CoilUtils
import app.DimenIds
import app.synevik.extensions.getDimenPixelSize
import app.synevik.extensions.toPixels

/**
 * Image target that resizes its image view to fit the loaded drawable's size
 */
internal class ResizeTarget(
    private val imageView: ImageView
) : PoolableViewTarget<ImageView>, TransitionTarget, DefaultLifecycleObserver {

    override val view get() = imageView

    /**
     * This flag is set only by onStart and cleared only by onStop, so animations run between start
     * and stop. onResume and onPause do nothing.
     */
    private var resumed = false
    override fun onStart(owner: LifecycleOwner) { resumed = true; updateAnimation() }
    override fun onStop(owner: LifecycleOwner) { resumed = false; updateAnimation() }

    override fun onCreate(owner: LifecycleOwner) {}
    override fun onResume(owner: LifecycleOwner) {}
    override fun onPause(owner: LifecycleOwner) {}

    override fun onClear() { applyDrawable(null) }
    override fun onStart(placeholder: Drawable?) { applyDrawable(placeholder) }
    override fun onError(error: Drawable?) { applyDrawable(error) }
    override fun onSuccess(result: Drawable) { applyDrawable(result) }

    override val drawable: Drawable? get() = view.drawable

    /**
     * CoilUtils.clear runs before the view is emptied, so a request still in flight cannot set a
     * drawable after destroy.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        CoilUtils.clear(view)
        applyDrawable(null)
    }

    /**
     * A null drawable skips resizing, and the view keeps its last size. The old Animatable is
     * stopped before the swap so it does not keep running once it is detached.
     */
    private fun applyDrawable(drawable: Drawable?) {
        if (drawable != null) {
            val viewMaxWidth = view.context.getDimenPixelSize(DimenIds.imageMaxWidth)
            // Widths are taken as Float and heights as Int. A ColorDrawable reads its bounds,
            // since it has no intrinsic size. Its intrinsic size is -1.
            val (width, height) = when (drawable) {
                is CrossfadeDrawable -> drawable.intrinsicWidth.toFloat() to drawable.intrinsicHeight
                is BitmapDrawable -> drawable.intrinsicWidth.toFloat() to drawable.intrinsicHeight
                is ColorDrawable -> drawable.bounds.right.toFloat() to drawable.bounds.bottom
                else -> drawable.intrinsicWidth.toFloat() to drawable.intrinsicHeight
            }
            val calculatedHeight = toPixels(width, height, viewMaxWidth)
            // If the view has no layout params yet, nothing is resized and only the drawable is
            // set.
            view.layoutParams = view.layoutParams?.apply {
                this.height = calculatedHeight
                this.width = viewMaxWidth
            }
        }
        (view.drawable as? Animatable)?.stop()
        view.setImageDrawable(drawable)
        updateAnimation()
    }

    private fun updateAnimation() {
        val animatable = view.drawable as? Animatable ?: return
        if (resumed) {
            animatable.start()
        } else {
            animatable.stop()
        }
    }
}
