/*
 * With a context, formats through DateUtils.getRelativeDateTimeString, which switches to an
 * absolute date with a time beyond a week. Without one, it gives only the minute-resolution span
 * from now.
 */
package app.chat.sdk.utils.dates

import android.content.Context
import android.text.format.DateUtils
import java.util.Date

/**
 * Formats a time relative to now ("5 minutes ago"), in the context's locale when one is set.
 */
class RelativeTimeFormatter {

    private var context: Context? = null

    fun setContext(context: Context?) {
        this.context = context
    }

    fun format(date: Date): String {
        // Read only in the no-context branch.
        val now = System.currentTimeMillis()
        val ctx = context
        return if (ctx != null) DateUtils.getRelativeDateTimeString(ctx, date.time, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0).toString()
        else DateUtils.getRelativeTimeSpanString(date.time, now, DateUtils.MINUTE_IN_MILLIS).toString()
    }
}
