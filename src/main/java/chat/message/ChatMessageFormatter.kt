/*
 * Turns chat event messages and agent text into styled CharSequences. formatMessage reads the
 * message text as an event name, chooses a display name with pickName and passes both to
 * formatEvent. formatEvent fills string resources through formatWithSpans, with arguments styled
 * by applyTypeface in the event font. Only set_rating, request_rating and chat_status_changed
 * produce text; other events and missing data give null. formatAgentMessage prefixes plain text
 * with a coloured agent label.
 */
package chat.message

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.res.ResourcesCompat
import app.ArrayIds
import app.ColorIds
import app.FontIds
import app.StringIds
import app.chat.message.ChatMessage
import app.chat.model.ChatParticipant
import app.synevik.extensions.formatWithSpans
import app.synevik.extensions.getColor
import io.noties.markwon.core.spans.CustomTypefaceSpan

object ChatMessageFormatter {

/**
 * Covers the whole string with a typeface span; a null typeface, as from a font that did not load,
 * returns the text unstyled.
 */
internal fun applyTypeface(string: String, typeface: Typeface?): SpannableString {
    val span = SpannableString(string)
    typeface?.let {
        span.setSpan(
            CustomTypefaceSpan(it),
            0,
            span.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
    }
    return span
}

/**
 * With label "Agent" and text "hi" the result is "Agent hi", and the colour span covers only the
 * first five characters.
 */
fun formatAgentMessage(context: Context, text: String): CharSequence {
    val riseName = SpannableString(context.getString(StringIds.agent_label))
        .apply {
            setSpan(
                ForegroundColorSpan(getColor(context, ColorIds.agent_label)),
                0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    return SpannableStringBuilder()
        .append(riseName)
        .append(" ")
        .append(text)
}

internal fun formatMessage(context: Context, message: ChatMessage, currentUserId: Int?, participant: ChatParticipant?): CharSequence? {
    // The text field carries the event name here; with no text there is nothing to format.
    val type = message.text ?: return null
    val techInfo = message.techInfo
    val agentId = techInfo?.agentId

    return formatEvent(
        context = context,
        eventType = type,
        user = pickName(
            currentUserId,
            agentId,
            context.getString(StringIds.you),
            techInfo?.agentName,
            participant?.name
        ),
        rating = techInfo?.rating,
        chatStatus = techInfo?.status
    )
}

private fun formatEvent(context: Context, eventType: String, user: String?, rating: Int?, chatStatus: Int?): CharSequence? {
    val textPrimary = ResourcesCompat.getFont(context, FontIds.event_font)
    return when (eventType) {
        "set_rating" -> {
            // Ratings outside 1 to 3, null included, fall back to the literal "Unknown" instead of
            // a resource string.
            val ratingString = when (rating) {
                1 -> context.getString(StringIds.rating_one)
                2 -> context.getString(StringIds.rating_two)
                3 -> context.getString(StringIds.rating_three)
                else -> "Unknown"
            }

            context.formatWithSpans(StringIds.rating_set, applyTypeface(ratingString, textPrimary))
        }

        "request_rating" -> context.formatWithSpans(StringIds.rating_requested)

        "chat_status_changed" -> {
            // A known user wins: status 2 with a user uses the to_by template, status 7 with a
            // user omits the status, and without a user only a non-null status is shown.
            when {
                user != null ->
                    when (chatStatus) {
                        1, 2, 3, 4 -> {
                            context.formatWithSpans(
                                StringIds.chat_status_changed_to_by,
                                applyTypeface(chatStatusName(context, chatStatus), textPrimary),
                                applyTypeface(user, textPrimary),
                            )
                        }

                        else ->
                            context.formatWithSpans(StringIds.chat_status_changed_by, applyTypeface(user, textPrimary))
                    }

                chatStatus != null ->
                    context.formatWithSpans(
                        StringIds.chat_status_changed_to,
                        applyTypeface(chatStatusName(context, chatStatus), textPrimary)
                    )

                else -> null
            }
        }

        else -> null
    }
}

/**
 * Statuses are 1-based into the chat_statuses array, so status 1 reads index 0 and status 0 gives
 * an empty string.
 */
private fun chatStatusName(context: Context, status: Int): String = context
    .resources
    .getStringArray(ArrayIds.chat_statuses)
    .getOrNull(status - 1)
    .orEmpty()

/**
 * Returns the "you" placeholder when agent id equals current user id, which also holds when both
 * are null; otherwise the agent name, then the participant name, else null.
 */
internal fun pickName(currentUserId: Int?, agentId: Int?, youNamePlaceholder: String, agentName: String?, participantName: String?): String? =
    if (agentId == currentUserId) {
        youNamePlaceholder
    } else {
        agentName ?: participantName
    }
}
