/*
 * Text helpers: rendering markdown-styled text into a TextView through MarkdownText, and
 * formatting byte counts with SI or binary units.
 */
package app.synevik.extensions

import android.content.Context
import android.widget.TextView
import app.markdown.emoji.HighlightStyle
import app.markdown.emoji.MarkdownText
import java.util.Locale
import kotlin.math.ln
import kotlin.math.pow

internal fun Context.createStyledText(
        theme: HighlightStyle,
        text: String,
    ) = MarkdownText(this, theme, text)

internal fun Long.formatFileSize(si: Boolean = true): String {
    val unit = if (si) 1000 else 1024
    // Values below the unit, negatives included, print as plain bytes, such as "999 B".
    if (this < unit) return "$this B"

    // The exponent is the floor of the logarithm in the chosen unit. For 1536 with binary units it
    // is 1, so the prefix is "Ki" and the result is "1.5 KiB". A Long never needs more than
    // exponent 6, the "E" prefix.
    val exp = (ln(this.toDouble()) / ln(unit.toDouble())).toInt()
    val pre = (if (si) "kMGTPE" else "KMGTPE")[exp - 1] + if (si) "" else "i"
    return String.format(Locale.ENGLISH,"%.1f %sB", this / unit.toDouble().pow(exp.toDouble()), pre)
}

internal fun TextView.setStyledText(theme: HighlightStyle, textToRender: String?) {
    if (textToRender == null) {
        // A null input clears the text.
        text = textToRender
    } else {
        text = context.createStyledText(theme, textToRender).renderedText

        // If rendering yields empty text, the raw string is shown instead.
        if (text.isNullOrEmpty()) {
            text = textToRender
        }
    }
}
