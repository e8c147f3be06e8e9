/*
 * A vertical LinearLayout that renders a chat message as a stack of child views, one per content
 * part. Image parts become ImageMessageView, code parts become TextMessageView, and all other
 * parts become a MarkdownMessageView filled by MarkdownText. All constructors apply match-parent
 * width and wrap-content height, then read text sizes and the font from styled attributes. The
 * colour fields are baked into a HighlightStyle for each child when it is created, so they must be
 * set before setParts or setText. onMeasure caps the width at maxWidthPercent of maxWidth, or of
 * the screen width when maxWidth is 0.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat

import app.chat.core.R
import app.chat.message.MessageContent
import app.markdown.emoji.HighlightStyle
import app.markdown.emoji.MarkdownText

import app.common.api.models.chat.load.ChatLoadResult

import kotlin.math.roundToInt

class HCMessageView : LinearLayout {
    companion object;

    /**
     * Each assignment also switches the padding: none for emoji-only content, the message padding
     * dimens otherwise.
     */
    var isOnlyEmoji: Boolean = false
        set(value) {
            field = value
            setPadding(value)
        }

    constructor(context: Context?) : super(context) {
        val params =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        layoutParams = params
        // With null attrs, readAttributes never runs, so textSize and emojiTextSize stay 0 and
        // typeface stays null.
        initAttributes(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val params =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        layoutParams = params
        initAttributes(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val params =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        layoutParams = params
        initAttributes(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        val params =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        layoutParams = params
        initAttributes(context, attrs)
    }

    /**
     * Falls back to the default display's width when the hint is 0 or negative. For example, a
     * hint of 0 on a 1080 px-wide screen with the default 2/3 gives 720.
     */
    private fun computeMaxWidth(widthHint: Int): Int {
        var baseWidth = widthHint
        if (baseWidth <= 0) {
            val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).run {
                Point().also { this.defaultDisplay.getSize(it) }
            }
            baseWidth = display.x
        }
        return (baseWidth * maxWidthPercent).roundToInt()
    }

    /**
     * The cap only lowers the offered size and keeps its mode. If the parent offers 1000 px and
     * the cap is 720, the layout measures against 720, while an offer of 600 px passes through
     * unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthHint = computeMaxWidth(maxWidth)
        val specSize = MeasureSpec.getSize(widthMeasureSpec)
        val wSpec = if (widthHint > 0 && specSize > widthHint) {
            MeasureSpec.makeMeasureSpec(widthHint, MeasureSpec.getMode(widthMeasureSpec))
        } else {
            widthMeasureSpec
        }
        super.onMeasure(wSpec, heightMeasureSpec)
    }

    /**
     * Copies colours only, and children already added keep the HighlightStyle they were built
     * with.
     */
    fun setTheme(theme: ThemeColors) {
        colorText = theme.colorText
        linkColor = theme.linkColor
        codeColor = theme.codeColor
        codeBgColor = theme.codeBgColor
        quoteBlockColor = theme.quoteBlockColor
    }

    var textListener: TextListener? = null

    /**
     * Used only for children created after it is set; readAttributes sets it when the message_font
     * attribute is present.
     */
    var typeface: Typeface? = null
    /**
     * Pixel sizes filled by readAttributes and applied to markdown and code children in setParts.
     */
    private var textSize = 0f
    private var emojiTextSize = 0f
    /**
     * 0 makes computeMaxWidth use the screen width; every change triggers a new layout pass.
     */
    var maxWidth = 0
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }
    /**
     * Fraction of the base width that the view may occupy.
     */
    var maxWidthPercent = 2f / 3f
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    var colorText = Color.BLACK
    var linkColor = Color.BLACK
    var codeColor = Color.BLACK
    var codeBgColor = Color.BLACK
    var quoteBlockColor = Color.BLACK
    private var padding = 0
    /**
     * Default for emojiTextSize when the message_emoji_size attribute is absent.
     */
    private var emojiSize = 0

    /**
     * Dimens are loaded before readAttributes because it falls back on emojiSize. The TypedArray
     * is recycled in finally even if reading throws.
     */
    private fun initAttributes(context: Context?, attrs: AttributeSet?) {
        context ?: return
        padding = resources.getDimensionPixelSize(R.dimen.message_padding)
        emojiSize = resources.getDimensionPixelSize(R.dimen.message_emoji_size)
        attrs?.also {
            val array = context.theme.obtainStyledAttributes(it, R.styleable.HCMessageView, 0, 0)

            try {
                readAttributes(array)
            } finally {
                array.recycle()
            }
        }
    }

    private fun readAttributes(array: TypedArray) {
        textSize = array.getDimensionPixelSize(R.styleable.HCMessageView_message_text_size, resources.getDimensionPixelSize(R.dimen.message_text_size)).toFloat()
        emojiTextSize = array.getDimensionPixelSize(R.styleable.HCMessageView_message_emoji_size, emojiSize).toFloat()

        // Resource id 0 means the attribute is unset, so the typeface is left unchanged.
        val fontRes = array.getResourceId(R.styleable.HCMessageView_message_font, 0)
        if (fontRes != 0) {
            typeface = ResourcesCompat.getFont(context, fontRes)
        }
    }

    /**
     * Rebuilds all children from scratch; a null or empty list leaves the view empty.
     */
    fun setParts(parts: List<MessageContent>?) {
        removeAllViews()

        if (parts.isNullOrEmpty()) {
            return
        }

        for ((i, part) in parts.withIndex()) {
            // isLastInGroup is true only when a following part exists and its source is text, and
            // isFirstInGroup is true for a non-text part that is not at index 0. For [text, image,
            // text], the image gets true for both flags, which ImageMessageView turns into edge
            // margins.
            val isLastInGroup = parts.getOrNull(i + 1)?.source?.isText() ?: false
            val isFirstInGroup =
                (part.source.isText().not() && i != 0)
            if (part.source.isImage()) {
                addView(
                    ImageMessageView(
                        context,
                        part.text,
                        isFirstInGroup,
                        isLastInGroup,
                        textListener
                    )
                )
            } else if (part.source.isCode()) {
                addView(
                    TextMessageView(
                        context,
                        part.text,
                        isFirstInGroup,
                        isLastInGroup,
                        textSize,
                        typeface,
                        textListener
                    )
                )
            } else {
                // Built per part from the current colour fields at scale 2.5, so later colour
                // changes never reach this child.
                val highlightStyle = HighlightStyle.Builder().apply {
                    this.setForegroundColor(linkColor)
                    this.setBackgroundColor(codeColor)
                    this.setUnderlineColor(codeBgColor)
                    this.setStrokeColor(quoteBlockColor)
                    this.setShadowColor(colorText)
                    this.setScale(2.5f)
                }.build()
                val markdownView = MarkdownMessageView(
                    context,
                    typeface,
                    highlightStyle,
                    textListener
                )
                addView(markdownView)
                // emojiOnly is read only after refresh() has run on the part's text against the
                // child's textView.
                val markdownText = MarkdownText(
                    context,
                    highlightStyle,
                    part.text,
                    markdownView.textView
                ).apply { refresh() }
                // Assigned once per markdown part, so the last markdown part decides the whole
                // view's padding. Each part's text size, however, follows its own result.
                isOnlyEmoji = markdownText.emojiOnly
                markdownView.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, if (isOnlyEmoji) emojiTextSize else textSize)
                markdownView.applyTextStyle()
            }
        }
    }

    /**
     * Appends without removing existing children and never sets a text size, so the child keeps
     * its textView's default size.
     */
    fun setText(text: CharSequence) {
        val markdownView = MarkdownMessageView(
            context,
            typeface,
            HighlightStyle.Builder().apply {
                this.setForegroundColor(linkColor)
                this.setBackgroundColor(codeColor)
                this.setUnderlineColor(codeBgColor)
                this.setStrokeColor(quoteBlockColor)
                this.setShadowColor(colorText)
                this.setScale(2.5f)
            }.build(),
            textListener
        )
        markdownView.textView.text = text
        addView(markdownView)
    }

    /**
     * Emoji-only content gets no padding; otherwise the horizontal and vertical message padding
     * dimens are used.
     */
    private fun setPadding(onlyEmoji: Boolean) {
        if (onlyEmoji) {
            setPadding(0, 0, 0, 0)
        } else {
            setPadding(
                resources.getDimensionPixelSize(R.dimen.message_padding_horizontal),
                resources.getDimensionPixelSize(R.dimen.message_padding_vertical),
                resources.getDimensionPixelSize(R.dimen.message_padding_horizontal),
                resources.getDimensionPixelSize(R.dimen.message_padding_horizontal),
            )
        }
    }

    /**
     * Colour bundle read by setTheme; extraColor is a plain constructor parameter, not a stored
     * property.
     */
    class ThemeColors(
        val colorText: Int,
        val linkColor: Int,
        val codeColor: Int,
        val codeBgColor: Int,
        val quoteBlockColor: Int,
        extraColor: Int,
    )

    /**
     * Passed down to every child view; ImageMessageView calls only onUrlClick and onLongClick.
     */
    interface TextListener {
        fun onLongClick()
        fun onUrlClick(url: String)
        fun onMentionClick(mention: String)
        fun onEmailClick(email: String)
        fun onQuoteClick(id: ChatLoadResult)
        fun requestChat(id: String, callback: (ChatLoadResult) -> Unit)
        fun onCodeCopy(code: String)
    }
}
