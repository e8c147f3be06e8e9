package app.synevik.extensions

import androidx.core.text.HtmlCompat

/**
 * Plain text of a message body that may carry HTML markup; null gives an empty string.
 */
fun formatText(text: String?): String =
    if (text == null) "" else HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
