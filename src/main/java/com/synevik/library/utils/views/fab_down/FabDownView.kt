/*
 * Round floating button with a numeric badge whose visibility follows a RecyclerView's scrolling.
 * attachToRecyclerView installs a ScrollThresholdListener that calls updateVisibility, which
 * slides the view in or out by animating translationY. A second scroll listener zeroes the badge
 * once the list cannot scroll further down. animationState (-1 hiding, 1 showing, 0 idle) and
 * isShown are reset only in the animator callbacks, which run on both end and cancel. The view
 * starts GONE from every constructor.
 */
package com.synevik.library.utils.views.fab_down

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.binding.TextButtonBinding
import app.synevik.extensions.dpToPx
import app.synevik.extensions.textColorFor
import app.synevik.extensions.withAlpha
import top.defaults.drawabletoolbox.DrawableBuilder

class FabDownView : LinearLayout {

    companion object FabDownViewMarker

    private var onHide: (() -> Unit)? = null

    private var animationState = 0
    private var isShown = false

    private var count: Int = 0

    /**
     * Inflated and attached in a property initializer, so the child views exist before any
     * constructor body runs.
     */
    private val binding = TextButtonBinding.inflate(LayoutInflater.from(context), this, true)

    constructor(context: Context) : super(context) {
        visibility = View.GONE
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        visibility = View.GONE
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        visibility = View.GONE
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        visibility = View.GONE
    }

    /**
     * The 2dp border uses borderColor at half alpha, and the ripple reuses the fill color.
     */
    private fun createBackground(backgroundColor: Int, borderColor: Int): Drawable = DrawableBuilder().run {
        val strokeWidth = context.dpToPx(2f)

        oval()
        solidColor(backgroundColor)
        strokeColor(withAlpha(borderColor, .5f))
        ripple(true)
        rippleColor(backgroundColor)
        strokeWidth(strokeWidth)
        build()
    }

    private fun animateOut(view: View, duration: Long = 175L, callback: ((eventType: Boolean) -> Unit)? = null) {
        val hideAnimator = ObjectAnimator.ofFloat(
            view, "translationY", 0f, view.height.toFloat()
        )

        with(hideAnimator) {
            setDuration(duration)
            addListener(HideAnimatorListener(callback))
            start()
        }
    }

    /**
     * Start offset for the slide-in is the current positive translationY if there is one,
     * otherwise the full height. For example, height 150px and translationY 0 animate from 150 to
     * 0.
     */
    private val targetTransactionY: Float
        get() = if (translationY > 0) translationY else height.toFloat()

    private fun animateIn(view: View, duration: Long = 175L, callback: ((eventType: Boolean) -> Unit)? = null) {
        val showAnimator = ObjectAnimator.ofFloat(
            view, "translationY", targetTransactionY, 0f
        )

        with(showAnimator) {
            setDuration(duration)
            addListener(ShowAnimatorListener(callback))
            start()
        }
    }

    private fun isHiding() = animationState == -1

    private fun isShowing() = animationState == 1

    /**
     * Ignored when already hiding or not VISIBLE. Visibility stays VISIBLE until the animation
     * ends or is cancelled, so a show() made during a hide fails its visibility check, and onHide
     * fires only after the view is GONE.
     */
    fun hide() {
        if (visibility == View.VISIBLE && !isHiding()) {
            animationState = -1
            animateOut(this, callback = {
                visibility = View.GONE
                isShown = false
                animationState = 0
                onHide?.invoke()
            })
        }
    }

    /**
     * Adds to the running count, so negative numbers subtract. setNumber hides the badge whenever
     * the result is zero or below.
     */
    fun addToNumber(number: Int) {
        count += number
        setNumber(count)
    }

    fun attachToRecyclerView(recyclerView: RecyclerView, onHide: (() -> Unit)? = null) {
        this.onHide = onHide

        val offset = recyclerView.context.dpToPx(100f).toFloat()

        with(recyclerView) {
            addOnScrollListener(ScrollThresholdListener(offset) { isShown ->
                this@FabDownView.updateVisibility(isShown)
            })

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Runs on every scroll-state change, and when nothing remains below, the badge
                    // count resets to 0.
                    if (!recyclerView.canScrollVertically(1)) {
                        this@FabDownView.setNumber(0)
                    }
                }
            })
        }
    }

    fun updateVisibility(show: Boolean) {
        if (show) {
            show()
        } else {
            hide()
        }
    }

    /**
     * The oval button takes backgroundColor with a border derived from textColor. The badge gets a
     * rounded rectangle in backgroundColor and a text color chosen by textColorFor, so textColor
     * never reaches the badge text.
     */
    fun applyColors(backgroundColor: Int = Color.WHITE, textColor: Int = Color.WHITE) {
        with (binding) {
            val background = createBackground(backgroundColor, textColor)
            closeButton.background = background

            val title = DrawableBuilder().run {
                rectangle()
                cornerRadius(context.dpToPx(10f))
                solidColor(backgroundColor)
                build()
            }
            titleText.background = title

            titleText.setTextColor(textColorFor(backgroundColor))
        }
    }

    fun show() {
        // Becomes VISIBLE before animating so the slide-in is drawn. isShown turns true only when
        // the animation ends or is cancelled.
        if (visibility != View.VISIBLE && !isShowing()) {
            visibility = View.VISIBLE
            animationState = 1
            animateIn(this, callback = {
                isShown = true
                animationState = 0
            })
        }
    }

    fun setIconColor(color: Int) {
        binding.closeButton.setColorFilter(color)
    }

    fun setNumber(number: Int) {
        count = number

        with (binding) {
            titleText.visibility = if (count > 0) VISIBLE else GONE
            titleText.text = "$count"
        }
    }

    /**
     * Clicks go to the inner button only, not to the layout itself.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        with (binding) {
            closeButton.setOnClickListener(l)
        }
    }
}
