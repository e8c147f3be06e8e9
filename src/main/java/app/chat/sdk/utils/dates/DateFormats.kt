/*
 * Creates SimpleDateFormat instances for a pattern and locale. The formatter uses either a given
 * time zone or the default zone that a new SimpleDateFormat starts with. A third method gives the
 * default locale's standard date style.
 */
package app.chat.sdk.utils.dates

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Date formatters of the SDK: a new formatter per call, so callers on several threads never share
 * one.
 */
object DateFormats {

    @JvmStatic
    fun getInstance(pattern: String, timeZone: TimeZone, locale: Locale): DateFormat =
        SimpleDateFormat(pattern, locale).apply { this.timeZone = timeZone }

    @JvmStatic
    fun getInstance(pattern: String, locale: Locale): DateFormat = SimpleDateFormat(pattern, locale)

    @JvmStatic
    fun getDateInstance(style: Int): DateFormat = DateFormat.getDateInstance(style)
}
