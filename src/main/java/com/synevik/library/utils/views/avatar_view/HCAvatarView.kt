/*
 * Draws an avatar by building a fresh AvatarDrawable from the view's current settings on every
 * onDraw, instead of using the image view's own drawing. The constructors read XML attributes once
 * into public fields. Callers may change those fields later, and the next draw uses the new
 * values. Before each draw, updateSize sets canvasSize from the canvas and caps borderWidth
 * against it.
 */
package com.synevik.library.utils.views.avatar_view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet

import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat

import com.synevik.library.R
import app.synevik.extensions.dpToPx

import kotlin.math.max
import kotlin.math.min

open class HCAvatarView : AppCompatImageView {

    var backgroundGradient: Boolean = false
    var avatarGradient: Boolean = false
    var textTypeface: Typeface? = null
    /**
     * Smaller side of the canvas, refreshed by updateSize on every draw; zero makes onDraw draw
     * nothing.
     */
    private var canvasSize = 0

    @ColorInt
    var textColor: Int = 0
    @ColorInt
    var backgroundPlaceholderColor: Int = 0
    var textSizePercentage = 1f
    /**
     * Any value of zero or below counts as unset.
     */
    var textSize: Float = -1f
    var placeholderText: CharSequence? = "?"
    var iconDrawableScale: Float = 0.5f


    private val defaultBorderColor = Color.WHITE
    /**
     * Pixel width derived with dpToPx from 1, used when no av_border_width attribute is given.
     */
    private var defaultBorderWidth = context.dpToPx(1f)

    var borderWidth = defaultBorderWidth
    @ColorInt
    var borderColor = defaultBorderColor

    constructor(context: Context) : super(context) {
        readAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(context, attrs)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(context, attrs)
    }

    /**
     * A new builder and drawable are allocated on every draw, which the suppression allows. The
     * drawable's canvasSize is the larger view side, while the border cap uses the smaller canvas
     * side. For a 120 by 90 view with textSize unset and textSizePercentage 1.5, the text size is
     * 120 / 3 * 1.5 = 60.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        updateSize(canvas)

        if (canvasSize == 0) {
            return
        }

        AvatarDrawable.DrawableBuilder().let {
            it.drawable = drawable
            it.placeholderText = placeholderText
            it.canvasSize = max(width, height).toFloat()
            it.textColor = textColor
            // Without an explicit text size the text takes a third of the canvas
            it.textSize =
                (if (textSize > 0f) textSize else it.canvasSize / 3f) * textSizePercentage
            it.borderColor = borderColor
            it.backgroundPlaceholderColor = backgroundPlaceholderColor
            it.borderWidth = borderWidth
            it.backgroundGradient = backgroundGradient
            it.avatarGradient = avatarGradient
            it.textTypeface = textTypeface
            it.iconDrawableScale = iconDrawableScale
            AvatarDrawable(it)
        }.draw(canvas)
    }

    /**
     * Null attrs, as from the one-argument constructor, leave every field at its declared default.
     * Attributes are resolved with no default style, and the TypedArray is recycled even if
     * applying it throws.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            val typedArray = context.theme.obtainStyledAttributes(it, R.styleable.HCAvatarView, 0, 0)
            try {
                applyTypedArray(typedArray)
            } finally {
                typedArray.recycle()
            }
        }
    }

    private fun applyTypedArray(typedArray: TypedArray) {
        backgroundPlaceholderColor = typedArray.getColor(R.styleable.HCAvatarView_av_background_color, Color.TRANSPARENT)
        borderColor = typedArray.getColor(R.styleable.HCAvatarView_av_border_color, defaultBorderColor)
        borderWidth = typedArray.getDimensionPixelSize(R.styleable.HCAvatarView_av_border_width, defaultBorderWidth)
        textSizePercentage = typedArray.getFloat(R.styleable.HCAvatarView_av_text_size_percentage, 1f)
        avatarGradient = typedArray.getBoolean(R.styleable.HCAvatarView_av_avatar_gradient, false)
        backgroundGradient = typedArray.getBoolean(R.styleable.HCAvatarView_av_background_gradient, false)
        // Resource id 0 means no font was given, so textTypeface keeps its earlier value.
        typedArray.getResourceId(R.styleable.HCAvatarView_android_fontFamily, 0).let { textTypefaceId ->
            if (textTypefaceId != 0) {
                textTypeface = ResourcesCompat.getFont(context, textTypefaceId)
            }
        }
    }

    private fun updateSize(canvas: Canvas) {
        val h = canvas.height
        val w = canvas.width
        canvasSize = min(w, h)
        val left = (w - canvasSize) / 2
        val top = (h - canvasSize) / 2
        val actualDrawableRadius = (canvasSize - borderWidth * 2) / 2

        Rect(0, 0, canvasSize, canvasSize)
        // Runs after canvasSize is set, so the cap is measured against the current canvas.
        clampBorderWidth()
    }

    // The border may take at most a third of the canvas size
    private fun clampBorderWidth() {
        // For a 30 pixel canvas the cap is 10, so a 12 pixel border becomes 10. The lowered value
        // stays in borderWidth for later draws, even on a larger canvas.
        val maxBorderWidth = canvasSize / 3
        if (maxBorderWidth < borderWidth) {
            borderWidth = maxBorderWidth
        }
    }

    /**
     * A change such as pressed or focused triggers a redraw, so the avatar is rebuilt with the new
     * state.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    companion object
}
