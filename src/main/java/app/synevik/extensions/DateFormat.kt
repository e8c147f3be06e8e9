/*
 * Parses date text to epoch millis, with 0 for any failure, and formats millis in a chosen
 * pattern, zone and locale. It compares calendar days in the default zone. A process-wide 12- or
 * 24-hour switch is set by setUse24HourFormat and read by getTimeFormat.
 */
package app.synevik.extensions

import android.content.Context
import android.text.format.DateUtils
import app.chat.sdk.utils.dates.DateFormats
import app.chat.sdk.utils.dates.RelativeTimeFormatter
import java.text.DateFormat
import java.text.ParseException
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Shared by every caller in the process; it starts in 12-hour mode.
 */
private var use24HourFormat = false

fun now() = System.currentTimeMillis()

/**
 * Parses in the device's default zone with the given language code, so the same text gives
 * different millis on devices in different zones.
 */
fun String?.parseDateToMillis(pattern: String = "yyyy-MM-dd", localeCode: String = "en"): Long {
    // Null, unparsable or epoch input all yield 0, so callers cannot tell failure from the epoch.
    if (this == null) return 0
    return try {
        DateFormats.getInstance(
            pattern,
            TimeZone.getDefault(), Locale(localeCode)
        ).parse(this)?.time ?: 0
    } catch (e: ParseException) {
        0.toLong()
    }
}

fun String?.parseDateWithPatterns(vararg pattern: String): Long {
    if (this == null) return 0
    // Patterns are tried in order and the first positive result wins; every pattern is parsed even
    // after a match.
    return pattern.map { this.parseDateToMillis(it) }.find { it > 0 } ?: 0
}

/**
 * A null millis formats the epoch. The result's first letter is upper-cased, for example a
 * lower-case weekday name.
 */
fun formatDate(millis: Long?, style: Int = DateFormat.FULL) = DateFormats.getDateInstance(style)
    .format(millis ?: 0)
    .capitalize()

fun formatRelativeTime(millis: Long?, context: Context?): String {
    return try {
        // A null context or null millis still formats; a null millis means the epoch, and any
        // exception gives an empty string.
        RelativeTimeFormatter()
            .apply { setContext(context) }
            .format(Date(millis ?: 0))
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun formatDateWithZone(
    millis: Long?, pattern: String = "yyyy-MM-dd",
    localeCode: String = Locale.getDefault().country, timezone: TimeZone = TimeZone.getDefault()
): String {
    return DateFormats.getInstance(pattern, timezone, Locale(localeCode)).format(millis ?: 0)
}

fun setUse24HourFormat(use24Hour: Boolean) {
    use24HourFormat = use24Hour
}

fun Long.isToday() = DateUtils.isToday(this)

fun Long?.isYesterday(): Boolean = this?.let {
    // Compares calendar days as "yyyyMMdd" strings in the formatter's zone; subtracting 24 hours
    // can miss on daylight-saving days.
    val formatedDate = DateFormats.getInstance("yyyyMMdd", Locale.ENGLISH)
    val yesterdayMilis = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS
    formatedDate.format(it) == formatedDate.format(yesterdayMilis)

} ?: false


/**
 * Both values are compared as calendar days in the default zone; either one null gives false.
 */
fun Long?.isSameDay(longTwo: Long?): Boolean {
    if (this == null) return false
    if (longTwo == null) return false
    val formattedFirst = DateFormats.getInstance("yyyyMMdd", Locale.ENGLISH)
    val firstDate = formattedFirst.format(this)
    val secondDate = formattedFirst.format(longTwo)
    return firstDate == secondDate
}

/**
 * The pattern follows the switch: HH:mm in 24-hour mode, otherwise h:mm a, an unpadded hour plus
 * AM or PM.
 */
fun getTimeFormat(): String {
    return if (use24HourFormat)
        "HH:mm"
    else "h:mm a"
}

// Splits the digits of the millis into seconds and the last three digits
fun Long.formatTimestampWithFraction(): String {
    // A value of 5000 gives "5.000", and 123 gives ".123", since the seconds group may match no
    // digits.
    val pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    // Splits the decimal millis text, e.g. 1700000000123 -> "1700000000.123", seconds with a
    // millisecond fraction; the ISO pattern is used only when fewer than three digits match.
    return Regex("(\\d{0,10})(\\d{3})")
        .find(this.toString(), 0)
        ?.let {
            val unixTimestamp = it.groups[1]?.value ?: return@let formatDateWithZone(this, pattern, "en")
            val fraction = it.groups[2]?.value ?: return@let formatDateWithZone(this, pattern, "en")
            "$unixTimestamp.$fraction"
        }
        ?: formatDateWithZone(this, pattern, "en")
}

/**
 * Uses the current 12- or 24-hour pattern with the default-zone formatter; null formats the epoch.
 */
fun formatTime(millis: Long?): String = formatDateWithZone(millis, getTimeFormat())
