/*
 * Offers standalone String helpers: capitalizing the first character, deriving up to two initials,
 * prefixing an http scheme, and formatting string resources while keeping the styling of
 * CharSequence arguments. The functions share no state and can be called in any order.
 */
package app.synevik.extensions

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.annotation.StringRes
import java.util.Locale

fun String.capitalize(): String = replaceFirstChar { it.uppercaseChar() }

/**
 * Takes the first letters of the first two space-separated words, or the first two letters of a
 * single word: "ada lovelace" gives "AL" and "ada" gives "AD", while null or blank input gives
 * "?".
 */
fun String?.initials(isAllUpperCase: Boolean = true): String {
    val result = if (this.isNullOrBlank()) {
        "?"
    } else {
        val split = split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
        val firstCharString: String = if (split[0].isNotEmpty()) split[0][0].toString() else ""
        val secondCharString: String = if (split.size > 1) {
            if (split[1].isNotEmpty()) split[1][0].toString() else ""
        } else if (split[0].length > 1) {
            split[0][1].toString()
        } else {
            ""
        }
        (firstCharString + secondCharString).ifEmpty { "?" }
    }
    return if (isAllUpperCase) {
        result.uppercase(Locale.getDefault())
    } else {
        result
    }
}

fun addHttpScheme(url: String?): String? = url?.takeIf {
    it.matches(Regex("^(http[s]?://).+")).not()
}?.let {
    val hasHttpScheme = Regex("(/*).*").matches(it)
    if (hasHttpScheme) {
        // Leading slashes are dropped before the scheme is prepended
        Regex("(/*).*").find(it, 0)?.groups?.get(1)?.let { group ->
            "http://${it.substring(startIndex = group.range.endInclusive + 1)}"
        } ?: "http://$it"
    } else {
        "http://$it"
    }
} ?: url

// Puts CharSequence arguments back into the formatted text so their spans are kept
fun Context.formatWithSpans(@StringRes formatResId: Int, vararg formatArgs: Any): Spanned {
    val text = getString(formatResId, *formatArgs)
    val spannableString = SpannableStringBuilder(text)
    var startIndex = 0
    formatArgs.forEach { formatArg ->
        val formatArgString = formatArg.toString()
        // Each search starts where the previous match ended, so arguments are matched in order and
        // an earlier copy of the same text is not replaced twice.
        startIndex = spannableString.indexOf(formatArgString, startIndex, false)
        if (startIndex != -1) {
            (formatArg as? CharSequence)?.let { formatArgText ->
                spannableString.replace(startIndex, startIndex + formatArgString.length, formatArgText)
            }
            startIndex += formatArgString.length
        }
    }
    return spannableString
}
