/*
 * Draws a round presence marker as three filled concentric circles: an outline ring, a border ring
 * and an inner dot, centered in the largest square that fits the canvas. Every constructor leaves
 * the view GONE. show and hide animate its scale between 0 and 1 over 200 ms, making it visible
 * before growing and GONE after shrinking. Widths come from attributes of the HCAvatarView
 * styleable and colors from setColors or setColorResources. updateSize recomputes the geometry
 * before every draw, and saved state carries only the default colors and widths.
 */
package com.synevik.library.utils.views.avatar_view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.synevik.library.R
import app.synevik.extensions.getDimenPixelSize

import kotlin.math.min

class HCOnlineView : View {

    private var canvasSize = 0
    /**
     * Radius of the inner dot, left after both border and outline widths are taken off each side
     * of the square.
     */
    private var avatarRadius = 0

    /**
     * Shift that centers the square inside a non-square canvas; onDraw translates by it before
     * drawing.
     */
    private var offsetX = 0
    private var offsetY = 0

    /**
     * Outline and border start with the same color; setColors replaces all three.
     */
    private var outlineColor = Color.parseColor("#ffffff")
    private var borderColor = Color.parseColor("#ffffff")
    private var onlineColor = Color.parseColor("#5ad782")

    private val outlinePaint = Paint()
    private val borderPaint = Paint()
    private val onlinePaint = Paint()

    /**
     * Fallback values for missing attributes. They are vars because onRestoreInstanceState
     * overwrites them.
     */
    private var sDefaultBorderColor = ContextCompat.getColor(context, R.color.hc_color_white)
    private var sDefaultOnlineColor = Color.parseColor("#5ad782")
    private var sDefaultBorderWidth = context.getDimenPixelSize(R.dimen.hc_default_border_width)
    private var sDefaultOutlineWidth = context.getDimenPixelSize(R.dimen.hc_default_outline_width)

    var borderWidth: Int = sDefaultBorderWidth
    var outlineWidth: Int = sDefaultOutlineWidth

    constructor (context: Context) : super(context) {
        readAttributes(context, null)
    }

    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor (context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(context, attrs)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor (context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(context, attrs)
    }

    /**
     * Circles are drawn largest first, so each smaller one covers the middle of the one before and
     * leaves a ring. For a 40 by 60 canvas with borderWidth 2 and outlineWidth 1: canvasSize 40,
     * offsets 0 and 10, avatarRadius (40 - 4 - 2) / 2 = 17, totalWidth 19, outlineRadius 20. All
     * three circles share center (20, 30) in view coordinates, with radii 20, 19 and 17.
     */
    override fun onDraw(canvas: Canvas) {
        updateSize(canvas)
        if (canvasSize == 0) return

        // Colors are copied into the paints on every draw, so new values from setColors show on
        // the next frame.
        borderPaint.color = borderColor
        outlinePaint.color = outlineColor
        onlinePaint.color = onlineColor

        canvas.translate(offsetX.toFloat(), offsetY.toFloat())

        val totalWidth = avatarRadius + borderWidth
        val outlineRadius = totalWidth + outlineWidth

        canvas.drawCircle(
            outlineRadius.toFloat(),
            outlineRadius.toFloat(),
            outlineRadius.toFloat(),
            outlinePaint
        )

        canvas.drawCircle(
            outlineRadius.toFloat(),
            outlineRadius.toFloat(),
            totalWidth.toFloat(),
            borderPaint
        )

        canvas.drawCircle(
            outlineRadius.toFloat(),
            outlineRadius.toFloat(),
            avatarRadius.toFloat(),
            onlinePaint
        )
    }

    /**
     * Resolves each resource through the view's context, then passes the values on in the same
     * border, outline, online order.
     */
    fun setColorResources(@ColorRes borderColorRes: Int, @ColorRes outlineColorRes: Int, @ColorRes onlineColorRes : Int) {
        val borderColorValue = ContextCompat.getColor(context, borderColorRes)
        val outlineColorValue = ContextCompat.getColor(context, outlineColorRes)
        val onlineColorValue = ContextCompat.getColor(context, onlineColorRes)

        setColors(borderColorValue, outlineColorValue, onlineColorValue)
    }

    fun setColors(@ColorInt borderColor: Int, @ColorInt outlineColor : Int, @ColorInt onlineColor : Int) {
        this.borderColor = borderColor
        this.outlineColor = outlineColor
        this.onlineColor = onlineColor

        invalidate()
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {

        // The view stays hidden until show is called.
        visibility = GONE

        attrs?.let {
            val typedArray =
                context.theme.obtainStyledAttributes(it, R.styleable.HCAvatarView, 0, 0)
            try {
                applyTypedArray(typedArray)
            } finally {
                typedArray.recycle()
            }
        }

        // The paint colors set here are replaced in onDraw before any circle is drawn.
        borderPaint.isAntiAlias = true
        borderPaint.style = Paint.Style.FILL
        borderPaint.color = borderColor

        outlinePaint.isAntiAlias = true
        outlinePaint.style = Paint.Style.FILL
        outlinePaint.color = borderColor

        onlinePaint.isAntiAlias = true
        onlinePaint.style = Paint.Style.FILL
        onlinePaint.color = onlineColor

    }

    /**
     * Only the border color and the two widths are read from XML. The outline and dot colors keep
     * their field defaults.
     */
    private fun applyTypedArray(typedArray: TypedArray) {
        borderColor = typedArray.getColor(R.styleable.HCAvatarView_av_border_color, sDefaultBorderColor)
        borderWidth = typedArray.getDimensionPixelSize(R.styleable.HCAvatarView_av_border_width, sDefaultBorderWidth)
        outlineWidth = typedArray.getDimensionPixelSize(R.styleable.HCAvatarView_av_outline_width, sDefaultOutlineWidth)
    }

    private fun updateSize(canvas: Canvas) {
        val h = canvas.height
        val w = canvas.width
        canvasSize = min(w, h)
        offsetX = (w - canvasSize) / 2
        offsetY = (h - canvasSize) / 2
        // Computed from borderWidth before the clamp below can lower it.
        avatarRadius = (canvasSize - borderWidth * 2 - outlineWidth * 2) / 2

        Rect(0, 0, canvasSize, canvasSize)
        clampBorderWidth()
    }

    // The border may take at most a third of the canvas size
    private fun clampBorderWidth() {
        // For a 30 pixel square the cap is 10. A lowered value is stored in borderWidth and kept
        // for later draws.
        val maxBorderWidth = canvasSize / 3
        if (maxBorderWidth < borderWidth) {
            borderWidth = maxBorderWidth
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    fun show() {
        if (visibility == VISIBLE) {
            // A shrink in progress is turned back toward full size. The listener is cleared first
            // so the replaced animation does not set GONE when it ends.
            animate()
                .setListener(null)
                .scaleY(1.0f)
                .scaleX(1.0f)
                .setDuration(200)
                .start()
            return
        }
        // Visibility and zero scale are set before the animation starts, so the view grows from
        // nothing instead of appearing at full size first.
        visibility = VISIBLE
        scaleX = 0f
        scaleY = 0f
        // Clearing the listener keeps a listener left by hide from setting GONE when this
        // animation ends.
        animate()
            .scaleY(1.0f)
            .scaleX(1.0f)
            .setDuration(200)
            .setListener(null)
            .start()
    }

    fun hide() {
        // Otherwise the view shrinks to zero scale and becomes GONE only when the animation ends,
        // so it stays visible while shrinking.
        if (visibility == GONE) return
        animate()
            .scaleY(0.0f)
            .scaleX(0.0f)
            .setDuration(200)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    visibility = GONE
                }
            })
            .start()
    }

    /**
     * Its fields are written and read in the same order: borderColor, onlineColor, borderWidth,
     * outlineWidth. A change to one side needs the same change to the other.
     */
    class SavedState : BaseSavedState {
        var borderColor: Int = 0
        var onlineColor: Int = 0
        var borderWidth = 0
        var outlineWidth = 0

        constructor(superState: Parcelable?) : super(superState)
        constructor(source: Parcel?) : super(source) {
            // A null parcel leaves all four fields at 0.
            source?.let {
                borderColor = it.readInt()
                onlineColor = it.readInt()
                borderWidth = it.readInt()
                outlineWidth = it.readInt()
            }
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(borderColor)
            out.writeInt(onlineColor)
            out.writeInt(borderWidth)
            out.writeInt(outlineWidth)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR because the Parcelable mechanism looks up that static field to rebuild a
         * SavedState from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(source: Parcel): SavedState {
                return SavedState(source)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Only the default colors and widths are kept across state restoration
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val savedState = SavedState(superState)
        savedState.borderColor = sDefaultBorderColor
        savedState.onlineColor = sDefaultOnlineColor
        savedState.borderWidth = sDefaultBorderWidth
        savedState.outlineWidth = sDefaultOutlineWidth
        return savedState
    }

    /**
     * The state must be the SavedState built by onSaveInstanceState, because the cast throws for
     * any other type. Restored values replace only the defaults, not the current borderWidth,
     * outlineWidth or colors.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        sDefaultBorderColor = savedState.borderColor
        sDefaultOnlineColor = savedState.onlineColor
        sDefaultBorderWidth = savedState.borderWidth
        sDefaultOutlineWidth = savedState.outlineWidth
        invalidate()
    }

}
