package com.synevik.library.utils.image.coil.target

import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.lifecycle.i_2
import androidx.lifecycle.x_2
import coil.target.a
import j.u.d
import app.DimenIds
import app.synevik.extensions.getDimenPixelSize
import app.synevik.extensions.toPixels

/**
 * Image target that resizes its image view to fit the loaded drawable's size
 */
internal class ResizeTarget(
    private val imageView: ImageView
) : a<ImageView>, d, i_2 {

    override val view get() = imageView

    private var resumed = false
    /**
     * Animated drawables only run while the owner is resumed; these two callbacks flip that flag.
     */
    override fun c(owner: x_2) { resumed = true; updateAnimation() }
    override fun k(owner: x_2) { resumed = false; updateAnimation() }

    override fun a(owner: x_2) {}
    override fun b(owner: x_2) {}
    override fun g(owner: x_2) {}

    override fun i() { applyDrawable(null) }
    override fun h(drawable: Drawable?) { applyDrawable(drawable) }
    override fun e(drawable: Drawable?) { applyDrawable(drawable) }
    override fun d(result: Drawable) { applyDrawable(result) }

    override fun j() = view.drawable

    override fun onDestroy(owner: x_2) {
        // Releases the view's pending request before clearing the image, so a late result cannot
        // repaint a destroyed view.
        j.f_2.a(view)
        applyDrawable(null)
    }

    private fun applyDrawable(drawable: Drawable?) {
        if (drawable != null) {
            val viewMaxWidth = view.context.getDimenPixelSize(DimenIds.imageMaxWidth)
            // Colour drawables have no intrinsic size, so their current bounds are used instead.
            val (width, height) = when (drawable) {
                is j.m.a -> drawable.intrinsicWidth.toFloat() to drawable.intrinsicHeight
                is BitmapDrawable -> drawable.intrinsicWidth.toFloat() to drawable.intrinsicHeight
                is ColorDrawable -> drawable.bounds.right.toFloat() to drawable.bounds.bottom
                else -> drawable.intrinsicWidth.toFloat() to drawable.intrinsicHeight
            }
            // The view always takes the maximum width, and its height is derived from the
            // drawable's width and height scaled to that width.
            val calculatedHeight = toPixels(width, height, viewMaxWidth)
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
