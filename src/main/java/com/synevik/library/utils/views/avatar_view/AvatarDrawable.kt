/*
 * Draws everything from the builder's fields at draw time, into a square of canvasSize that starts
 * at the canvas origin. A sized, non-vector image fills the circle through a shader. Any other
 * drawable becomes a centred icon on the placeholder circle, and with no drawable at all the text
 * is centred there. The border is drawn last, over either case.
 */
package com.synevik.library.utils.views.avatar_view

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.ColorUtils
import com.tornelin.widget.extensions.createLinearGradient

/**
 * A round avatar: the image cropped to a circle, or, without one, the placeholder text on a
 * coloured circle; an optional border and a light-to-dark shading ("gradient") on either.
 */
class AvatarDrawable(private val builder: DrawableBuilder) : Drawable() {

    /**
     * The drawable keeps this builder by reference, so changing a field here takes effect at the
     * next draw.
     */
    class DrawableBuilder {
        var drawable: Drawable? = null
        var placeholderText: CharSequence? = null
        var canvasSize = 0f
        var textColor = Color.WHITE
        var textSize = 0f
        var borderColor = Color.WHITE
        var backgroundPlaceholderColor = Color.GRAY
        var borderWidth = 0
        var backgroundGradient = false
        var avatarGradient = false
        var textTypeface: Typeface? = null
        /**
         * The icon's half-side as a fraction of the radius. With radius 40 and scale 0.5, the icon
         * is a 40 by 40 square at the centre.
         */
        var iconDrawableScale = 0.5f
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas) = with(builder) {
        val size = canvasSize
        if (size <= 0f) return@with
        val center = size / 2f
        // A size of 100 with a border of 4 gives a centre of 50 and a fill radius of 46.
        val radius = center - borderWidth
        val image = drawable
        // Clears the stroke style and shader left by the last draw. Anti-aliasing is set again
        // because reset clears the flags too.
        paint.reset()
        paint.isAntiAlias = true
        // Vector drawables, and drawables without an intrinsic width (a ColorDrawable reports -1),
        // go to the icon branch instead.
        if (image != null && image.intrinsicWidth > 0 && image !is android.graphics.drawable.VectorDrawable) {
            // The image is stretched to size by size, so the circle shows the part of it that
            // falls inside the circle.
            paint.shader = BitmapShader(toBitmap(image, size.toInt()), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            canvas.drawCircle(center, center, radius, paint)
            if (avatarGradient) drawShade(canvas, center, radius)
        } else {
            paint.color = backgroundPlaceholderColor
            if (backgroundGradient) paint.shader = createLinearGradient(
                ColorUtils.blendARGB(backgroundPlaceholderColor, Color.WHITE, 0.2f),
                ColorUtils.blendARGB(backgroundPlaceholderColor, Color.BLACK, 0.2f), 90.0, size.toInt()
            )
            canvas.drawCircle(center, center, radius, paint)
            // Cleared so the icon or text is not painted with the gradient.
            paint.shader = null
            if (image != null) {
                val half = (radius * iconDrawableScale).toInt()
                // Unlike in toBitmap, these bounds are left on the drawable after it is drawn.
                image.setBounds((center - half).toInt(), (center - half).toInt(), (center + half).toInt(), (center + half).toInt())
                image.draw(canvas)
            } else if (!placeholderText.isNullOrEmpty()) {
                paint.color = textColor
                paint.textSize = textSize
                paint.typeface = textTypeface
                paint.textAlign = Paint.Align.CENTER
                val text = placeholderText.toString()
                // Moving by half of ascent plus descent centres the glyphs vertically: an ascent
                // of -30 and a descent of 8 put the baseline 11 px below the centre.
                canvas.drawText(text, center, center - (paint.descent() + paint.ascent()) / 2f, paint)
            }
        }
        if (borderWidth > 0) {
            // The image branch can leave a bitmap or shade shader on the paint; without this line
            // the border would be painted with it.
            paint.shader = null
            paint.style = Paint.Style.STROKE
            paint.color = borderColor
            paint.strokeWidth = borderWidth.toFloat()
            // The stroke is centred half a border inside the edge: with size 100 and border 4, it
            // covers 46 to 50, just outside the fill.
            canvas.drawCircle(center, center, center - borderWidth / 2f, paint)
        }
    }

    private fun drawShade(canvas: Canvas, center: Float, radius: Float) {
        paint.shader = createLinearGradient(Color.TRANSPARENT, 0x40000000, 90.0, (center * 2).toInt())
        canvas.drawCircle(center, center, radius, paint)
    }

    private fun toBitmap(image: Drawable, size: Int): Bitmap {
        if (image is BitmapDrawable && image.bitmap != null) {
            return Bitmap.createScaledBitmap(image.bitmap, size, size, true)
        }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // The caller's bounds are saved and put back, so rasterising does not move the drawable; a
        // new bitmap is made on every draw.
        val bounds = image.copyBounds()
        image.setBounds(0, 0, size, size)
        image.draw(Canvas(bitmap))
        image.bounds = bounds
        return bitmap
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }

    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }

    /**
     * Translucent, because the corners outside the circle stay transparent.
     */
    @Deprecated("Deprecated in Drawable")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
