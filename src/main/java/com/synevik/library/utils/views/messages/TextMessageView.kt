/*
 * Builds a plain text view for a code part: the text is set as is, sized in pixels, monospace
 * unless a typeface is given, and given LinearLayout margins from its place in the message group.
 */
package com.synevik.library.utils.views.messages

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.chat.core.R
import app.synevik.extensions.getDimenPixelSize

/**
 * A code part of a message, shown as written; a long press hands the code to the listener to
 * copy. Spaced from its neighbours like the other message parts.
 */
@SuppressLint("ViewConstructor")
class TextMessageView(
    context: Context,
    text: String,
    isFirstInGroup: Boolean,
    isLastInGroup: Boolean,
    textSize: Float,
    typeface: Typeface?,
    listener: HCMessageView.TextListener? = null
) : AppCompatTextView(context) {
    init {
        setText(text)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        this.typeface = typeface ?: Typeface.MONOSPACE
        val normalMargin = context.getDimenPixelSize(R.dimen.message_margin_edge)
        val groupedMargin = context.getDimenPixelSize(R.dimen.message_margin_normal)
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // The top margin is the edge margin for the first part and the normal one otherwise;
            // the bottom margin is the edge margin only for the last part, so a middle part gets
            // the normal margin above and none below.
            setMargins(0, if (isFirstInGroup) normalMargin else groupedMargin, 0, if (isLastInGroup) normalMargin else 0)
        }
        setOnLongClickListener {
            listener?.onCodeCopy(text)
            true
        }
    }
}
