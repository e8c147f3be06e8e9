/*
 * Shows a date separator row. bindDate sets the date font and formats the text with
 * ChatMessageFormatter. The formatter gets the current user's id and the user record that the
 * listener finds for the message's agentId. The row is then tinted with the theme's system message
 * color.
 */
package app.chat.holder

import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.FontIds
import app.ViewIds
import chat.adapters.factory.ChatListener
import app.chat.message.ChatMessage
import app.synevik.extensions.getColorCompat
import chat.message.ChatMessageFormatter
import com.synevik.library.core.options.design.HCChatAreaTheme

internal class DateHolder(
    view: View,
    private val chatTheme: HCChatAreaTheme,
    private val listener: ChatListener
) : RecyclerView.ViewHolder(view) {

    private val dateView: TextView = view.findViewById(ViewIds.hc_date_text)

    private fun applySystemColor() {
        val systemMessageColor = chatTheme.systemMessageColor
        dateView.setTextColor(itemView.getColorCompat(systemMessageColor))
    }

    fun bindDate(message: ChatMessage) {
        dateView.typeface = ResourcesCompat.getFont(itemView.context, FontIds.date_font)
        val context = itemView.context
        // This is null when the listener has no current user, and null is passed to the formatter
        // unchanged.
        val clientId = listener.getCurrentUser()?.userId

        dateView.text = ChatMessageFormatter.formatMessage(
            context, message, clientId, listener.getUserById(message.agentId)
        )
        applySystemColor()
    }
}
