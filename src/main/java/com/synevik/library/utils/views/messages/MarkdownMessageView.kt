/*
 * Wraps the emoji-capable TextView that a markdown message part renders into, inside a FrameLayout
 * sized to its content. The constructor wires tap and long-press handling and applies the colours
 * once; applyTextStyle is public so it can be run again after rendering replaces the text.
 */
package com.synevik.library.utils.views.messages

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.widget.FrameLayout
import androidx.emoji.widget.EmojiAppCompatTextView
import app.markdown.emoji.ClickableMovementMethod
import app.markdown.emoji.HighlightStyle

/**
 * One rendered markdown part of a message. MarkdownText renders into textView; applyTextStyle
 * then gives it the message's typeface and colours. Links stay clickable, a long press is
 * reported to the listener.
 */
@SuppressLint("ViewConstructor")
internal class MarkdownMessageView(
    context: Context,
    private val typeface: Typeface?,
    private val style: HighlightStyle,
    private val listener: HCMessageView.TextListener? = null
) : FrameLayout(context) {

    val textView = EmojiAppCompatTextView(context)

    init {
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Setting a movement method lets the TextView pass taps on to the link spans in its text.
        textView.movementMethod = ClickableMovementMethod.getInstance()
        textView.setOnLongClickListener {
            listener?.onLongClick()
            // Returning true consumes the press even with no listener, so no further long-click
            // handling follows.
            true
        }
        applyTextStyle()
    }

    fun applyTextStyle() {
        typeface?.let { textView.typeface = it }
        // The style carries the message text colour in its shadow slot and the link colour in
        // its foreground slot (see HCMessageView.setParts).
        textView.setTextColor(style.shadowColor)
        textView.setLinkTextColor(style.foregroundColor)
    }
}
