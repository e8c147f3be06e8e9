/*
 * Builds a search input bar inside a FrameLayout. Each constructor inflates the bar's layout and
 * wires listeners with default keyboard settings; when attributes are given, it then applies the
 * XML attributes on top of those defaults. Public setters change the hint, text, colors and the
 * left, right and clear icons. Text and focus changes drive a clear button that swaps places with
 * the right icon through two shared animators. attachToRecyclerView links the bar to list
 * scrolling through ScrollThresholdListener, and isExpanded with isAnimating lets only one upward
 * or return slide run at a time.
 */
package com.synevik.library.utils.views.search_view

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.sdk.core.AnimatorIds
import app.FontIds
import app.sdk.core.InputBarAttributes
import app.binding.InputBarBinding
import app.synevik.extensions.dpToPx
import app.markdown.emoji.DebouncingTextWatcher

class SearchFieldView : FrameLayout {

    /**
     * Assigned first in every constructor body; the setters and listeners below read it, so
     * nothing may touch it before inflation.
     */
    private lateinit var binding: InputBarBinding

    /**
     * Loaded from the context, which the superclass constructor has already set; swapIcons
     * retargets these same two animators on every toggle instead of creating new ones.
     */
    private val showAnimator = AnimatorInflater.loadAnimator(context, AnimatorIds.showAnimator)
    private val hideAnimator = AnimatorInflater.loadAnimator(context, AnimatorIds.hideAnimator)

    // 0 - left icon only, 1 - right icon only, 2 - both
    var iconsVisibilityType: Int = 2

    /**
     * Set by attachToRecyclerView and run only after a collapse slide finishes.
     */
    private var onCollapseCallback: (() -> Unit)? = null

    /**
     * Starts false, so collapse does nothing until an expand slide has completed.
     */
    private var isExpanded = false

    /**
     * While true, expand and collapse return at once, so requests made during a slide are dropped,
     * not queued.
     */
    private var isAnimating = false

    /**
     * The layout params whose margins syncMargins has already adjusted.
     */
    private var syncedParams: MarginLayoutParams? = null

    /**
     * A null value only clears the stored field; a listener already attached to the text field
     * stays in place.
     */
    var editorActionListener: TextView.OnEditorActionListener? = null
        set(v) {
            field = v
            v?.let {
                binding.text.setOnEditorActionListener(it)
            }
        }

    /**
     * As with editorActionListener, only non-null values reach the view, wrapped in a click
     * listener that calls the stored lambda.
     */
    var onLeftIconClick: (() -> Unit)? = null
        set(v) {
            field = v
            v?.let { callback ->
                binding.iconLeft.setOnClickListener { callback.invoke() }
            }
        }

    var onRightIconClick: (() -> Unit)? = null
        set(v) {
            field = v
            v?.let { callback ->
                binding.iconRight.setOnClickListener { callback.invoke() }
            }
        }

    /**
     * These four are read when their events fire, so they can be set or cleared at any time.
     */
    var onInputClickListener: (() -> Unit)? = null
    var onFocusChangedListener: ((Boolean) -> Unit)? = null
    var afterTextChangedListener: ((String) -> Unit)? = null
    var onClearIconClick: (() -> Unit)? = null

    /**
     * Left icon only when iconsVisibilityType is 0; for 1, 2 or any other value the right icon is
     * used.
     */
    private val icon: ImageView get() =
        if (iconsVisibilityType == 0) binding.iconLeft else binding.iconRight

    /**
     * Takes no attributes, so only the defaults from setupListeners apply.
     */
    constructor(context: Context) : super(context) {
        binding = InputBarBinding.inflate(LayoutInflater.from(context), this, true)
        setupListeners()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        // setupListeners must run before readAttributes: it sets IME_ACTION_SEARCH and
        // TYPE_CLASS_TEXT, which XML imeOptions and inputType then override.
        binding = InputBarBinding.inflate(LayoutInflater.from(context), this, true)
        setupListeners()
        readAttributes(attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        binding = InputBarBinding.inflate(LayoutInflater.from(context), this, true)
        setupListeners()
        readAttributes(attrs)
    }

    fun setHint(str: String?) {
        setHintStr(str)
    }

    fun setHint(@StringRes res: Int) {
        setHintStr(context.getString(res))
    }

    fun setHintColor(@ColorInt color: Int) {
        binding.text.setHintTextColor(color)
    }

    /**
     * A resource id of -1, as readAttributes passes when the value is not a resource, hides the
     * icon.
     */
    fun setIcon(@DrawableRes resId: Int) {
        icon.apply {
            setImageResource(resId)
            isVisible = resId != -1
        }
    }

    fun setIconClearTint(@ColorInt color: Int) {
        binding.iconClear.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun setIconLeft(@DrawableRes resId: Int) {
        binding.iconLeft.apply {
            setImageResource(resId)
            isVisible = resId != -1
        }
    }

    fun setIconLeftTint(@ColorInt color: Int) {
        binding.iconLeft.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun setIconRight(@DrawableRes resId: Int) {
        binding.iconRight.apply {
            setImageResource(resId)
            isVisible = resId != -1
        }
    }

    fun setIconRightTint(@ColorInt color: Int) {
        binding.iconRight.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun setIconTint(@ColorInt color: Int) {
        icon.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun setInputBackgroundColor(@ColorInt color: Int) {
        binding.cardView.setCardBackgroundColor(color)
    }

    fun setTextColor(@ColorInt color: Int) {
        binding.text.setTextColor(color)
    }

    /**
     * If the inner field had focus, clearing it fires its focus listener, which hides the clear
     * button and reports false to onFocusChangedListener.
     */
    override fun clearFocus() {
        super.clearFocus()
        binding.text.clearFocus()
    }

    /**
     * Mirrors what swapIcons last showed, so setClearButtonVisible can skip repeated requests.
     */
    private var isClearButtonVisible = false

    private fun readAttributes(attrs: AttributeSet?) {
        // The loop covers only attributes written in XML, so each default below is used only when
        // a written value cannot be read as the expected type.
        val a = context?.obtainStyledAttributes(attrs, InputBarAttributes.styleable) ?: return
        (0 until a.indexCount).forEach { i ->
            val attr = a.getIndex(i)
            when (attr) {
                InputBarAttributes.hint -> {
                    val value = a.getString(attr)
                    setHintStr(value)
                }

                InputBarAttributes.icon -> {
                    val resId = a.getResourceId(attr, -1)
                    setIcon(resId)
                }

                InputBarAttributes.iconLeft -> {
                    val resId = a.getResourceId(attr, -1)
                    setIconLeft(resId)
                }

                InputBarAttributes.iconRight -> {
                    val resId = a.getResourceId(attr, -1)
                    setIconRight(resId)
                }

                InputBarAttributes.text -> {
                    val value = a.getString(attr)
                    setTextStr(value)
                }

                InputBarAttributes.imeOptions -> {
                    val value = a.getInt(attr, EditorInfo.IME_ACTION_SEARCH)
                    binding.text.imeOptions = value
                }

                InputBarAttributes.iconTint -> {
                    // Reads a resource reference and resolves it to a color; when the value is not
                    // a resource, darker_gray is used.
                    val resId = a.getResourceId(attr, android.R.color.darker_gray)
                    val color = ResourcesCompat.getColor(context.resources, resId, null)
                    setIconTint(color)
                }

                InputBarAttributes.textColor -> {
                    val color = a.getColor(attr, Color.GRAY)
                    setTextColor(color)
                }

                InputBarAttributes.hintColor -> {
                    val color = a.getColor(attr, Color.GRAY)
                    binding.text.setHintTextColor(color)
                }

                InputBarAttributes.iconsVisibility -> {
                    // Sets both icons' visibility directly; for example 1 shows only the right
                    // icon and also makes setIcon and setIconTint target it.
                    val type = a.getInt(attr, 2)
                    iconsVisibilityType = type
                    binding.iconRight.isVisible = type == 1 || type == 2
                    binding.iconLeft.isVisible = type == 0 || type == 2
                }

                InputBarAttributes.maxLines -> {
                    val lines = a.getInt(attr, 1)
                    binding.text.maxLines = lines
                }

                InputBarAttributes.inputType -> {
                    val type = a.getInt(attr, InputType.TYPE_NULL)
                    binding.text.setInputType(type)
                }

                InputBarAttributes.maxLength -> {
                    val length = a.getInt(attr, -1)
                    // Replaces every existing input filter; a negative or unreadable length leaves
                    // the filters untouched.
                    if (length >= 0) binding.text.filters = arrayOf(InputFilter.LengthFilter(length))
                }

                InputBarAttributes.typeface -> {
                    // 1 selects the medium font
                    if (a.getInt(attr, 0) == 1) {
                        binding.text.typeface = ResourcesCompat.getFont(context, FontIds.medium)
                    }
                }
            }
        }
        // Returns the TypedArray for reuse; it must not be read afterwards.
        a.recycle()
    }

    private fun setHintStr(str: String?) {
        binding.text.hint = str
    }

    private fun setTextStr(str: String?) {
        binding.text.setText(str)
    }

    private fun setupListeners() {
        // The callback runs before clearing, so it still sees the old text; clearing then triggers
        // the text watchers.
        binding.iconClear.setOnClickListener {
            onClearIconClick?.invoke()
            clearText()
        }
        binding.text.apply {
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            inputType = InputType.TYPE_CLASS_TEXT
        }

        binding.text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, pos: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, pos: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Requires non-blank text in a focused field, so whitespace-only text keeps the
                // button hidden.
                val visible = binding.text.hasFocus() && !s.isNullOrBlank()
                setClearButtonVisible(visible)
            }
        })

        // Texts of one or two characters are not reported
        binding.text.addTextChangedListener(DebouncingTextWatcher(500L) {
            val str = binding.text.text.toString()
            // Empty text passes this check, so clearing the field is reported: "" and "abc" reach
            // afterTextChangedListener, "ab" does not.
            if (str.length < 1 || str.length > 2) {
                afterTextChangedListener?.invoke(str)
            }
        })

        // Unlike the text watcher this accepts any text, so a lone space shows the button when
        // focus arrives.
        binding.text.setOnFocusChangeListener { _, hasFocus ->
            val visible = hasFocus && binding.text.text?.isNotEmpty() == true
            setClearButtonVisible(visible)
            onFocusChangedListener?.invoke(hasFocus)
        }
        binding.cardView.setOnClickListener {
            onInputClickListener?.invoke()
        }
    }

    private fun slideIn(view: View, duration: Long, onFinished: ((Boolean) -> Unit)?) {
        // With height 56, topMargin 8 and bottomMargin 8 the slide starts at -72 and ends at 0;
        // margins count as zero when the params carry none, and before layout the height is 0.
        val start = -view.height.toFloat() - (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin.orZero() -
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin.orZero()
        ObjectAnimator.ofFloat(view, "translationY", start, 0f).apply {
            this.duration = duration
            addListener(ShowAnimatorListener(onFinished))
        }.start()
    }

    private fun slideOut(view: View, duration: Long, onFinished: ((Boolean) -> Unit)?) {
        // Mirror of slideIn: moves from 0 to the same offset, e.g. -72 for the numbers above.
        val end = -view.height.toFloat() - (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin.orZero() -
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin.orZero()
        ObjectAnimator.ofFloat(view, "translationY", 0f, end).apply {
            this.duration = duration
            addListener(HideAnimatorListener(onFinished))
        }.start()
    }

    /**
     * Subtracts the card's margins from this view's margins, clamped at zero: marginStart 16 here
     * and 12 on the card gives 4, while 8 against 12 gives 0. This view's params must be
     * MarginLayoutParams or the cast throws.
     */
    private fun syncMargins() {
        val parentParams = layoutParams as MarginLayoutParams
        // Identity check: a repeated attach with the same params object must not subtract the card
        // margins a second time.
        if (parentParams === syncedParams) return
        val cardParams = binding.cardView.layoutParams as LayoutParams

        val start = (parentParams.marginStart - cardParams.marginStart).coerceAtLeast(0)
        val end = (parentParams.marginEnd - cardParams.marginEnd).coerceAtLeast(0)
        val top = (parentParams.topMargin - cardParams.topMargin).coerceAtLeast(0)
        val bottom = (parentParams.bottomMargin - cardParams.bottomMargin).coerceAtLeast(0)

        parentParams.setMargins(start, top, end, bottom)
        syncedParams = parentParams
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach; a params object replaced since the last run is adjusted again.
        syncMargins()
    }

    /**
     * Returns the bar to translation 0; the lambda ignores the cancellation flag, so
     * onCollapseCallback runs after an ended or cancelled slide.
     */
    fun collapse() {
        if (!isExpanded || isAnimating) return
        isAnimating = true
        slideIn(this, 175L) {
            isExpanded = false
            isAnimating = false
            onCollapseCallback?.invoke()
        }
    }

    /**
     * Moves the bar upward by its height plus vertical margins, and only from the non-expanded
     * state.
     */
    fun expand() {
        if (isExpanded || isAnimating) return
        isAnimating = true
        slideOut(this, 175L) {
            isExpanded = true
            isAnimating = false
        }
    }

    fun updateExpansion(show: Boolean) {
        if (show) expand() else collapse()
    }

    /**
     * Each call adds another scroll listener and replaces the stored onCollapse, so earlier
     * listeners keep driving this bar. The list must use a LinearLayoutManager, which
     * ScrollThresholdListener casts to. Scrolling down more than 50dp passes true and calls
     * expand; a visible first item, or scrolling back more than 50dp, passes false and calls
     * collapse.
     */
    fun attachToRecyclerView(
        recyclerView: RecyclerView,
        onCollapse: (() -> Unit)? = null
    ) {
        onCollapseCallback = onCollapse
        recyclerView.addOnScrollListener(
            ScrollThresholdListener(
                threshold = context.dpToPx(50f).toFloat(),
                callback = { up -> updateExpansion(up) }
            )
        )
    }

    /**
     * When visible, the clear icon gets the show animator and the right icon the hide animator;
     * otherwise the roles are reversed, and both start together.
     */
    private fun swapIcons(visible: Boolean, hide: View, show: View) {
        if (!visible) {
            showAnimator.setTarget(hide)
            hideAnimator.setTarget(show)
            showAnimator.start()
            hideAnimator.start()
        } else {
            showAnimator.setTarget(show)
            hideAnimator.setTarget(hide)
            showAnimator.start()
            hideAnimator.start()
        }
    }

    private fun setClearButtonVisible(visible: Boolean) {
        if (isClearButtonVisible == visible) return
        // Password fields whose input type is exactly text plus password variation never swap
        // icons, and the stored flag stays unchanged for them.
        if (binding.text.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) return
        isClearButtonVisible = visible
        val clearIcon = binding.iconClear
        val rightIcon = binding.iconRight
        swapIcons(visible, rightIcon, clearIcon)
    }

    fun clearText() {
        binding.text.text?.clear()
    }

    /**
     * The getter returns null when the field has no Editable; the setter goes through setTextStr,
     * so the watchers fire as for typed text.
     */
    var text: String?
        get() = binding.text.text?.toString()
        set(value) {
            setTextStr(value)
        }

    /**
     * Treats a missing margin, from params that are not MarginLayoutParams, as zero.
     */
    private fun Int?.orZero() = this ?: 0

    /**
     * Calls onFinished with false when the animation ends and true when it is cancelled; slideIn
     * uses it.
     */
    class ShowAnimatorListener(
        private val onFinished: ((Boolean) -> Unit)?
    ) : Animator.AnimatorListener {
        override fun onAnimationRepeat(p0: Animator) {}
        override fun onAnimationEnd(p0: Animator) { onFinished?.invoke(false) }
        override fun onAnimationStart(p0: Animator) {}
        override fun onAnimationCancel(p0: Animator) { onFinished?.invoke(true) }
    }

    /**
     * Same contract as ShowAnimatorListener; slideOut uses it.
     */
    class HideAnimatorListener(
        private val onFinished: ((Boolean) -> Unit)?
    ) : Animator.AnimatorListener {
        override fun onAnimationRepeat(p0: Animator) {}
        override fun onAnimationEnd(p0: Animator) { onFinished?.invoke(false) }
        override fun onAnimationStart(p0: Animator) {}
        override fun onAnimationCancel(p0: Animator) { onFinished?.invoke(true) }
    }

    companion object
}
