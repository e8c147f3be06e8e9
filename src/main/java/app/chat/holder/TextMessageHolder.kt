/*
 * Binds a text message into an HCMessageView and makes a long press on the row copy the message
 * text. bind configures the view for the current message before super.bind runs. The view's link,
 * mention, quote, email, preview-loading and code-copy callbacks are forwarded to the chat
 * listener, together with the message badge's type and broadcast id where the call takes them.
 */
package app.chat.holder

import android.graphics.Color.TRANSPARENT
import android.view.View
import app.ViewIds
import chat.adapters.factory.ChatListener
import app.chat.holder.base.BaseMessageHolder
import app.chat.message.ChatMessage
import app.chat.message.MessagePosition
import app.synevik.extensions.copyToClipboard
import com.synevik.library.core.options.design.HCChatAreaTheme
import com.synevik.library.utils.views.messages.HCMessageView
import app.common.api.models.chat.load.ChatLoadResult

internal class TextMessageHolder(
    view: View,
    chatAreaTheme: HCChatAreaTheme,
    listener: ChatListener
) : BaseMessageHolder(view, chatAreaTheme, listener) {

    override fun bindContent(message: ChatMessage?) {
    }

    private val messageView = view.findViewById<HCMessageView>(ViewIds.hc_text_group_chat_message)

    /**
     * A new listener is built on each bind so that every callback captures this row's current
     * message and its badge values.
     */
    private fun createTextListener(message: ChatMessage): HCMessageView.TextListener {
        return object : HCMessageView.TextListener {
            /**
             * A long press inside the text view goes to onReplyClick, not to the row's copy
             * handler.
             */
            override fun onLongClick() {
                onReplyClick()
            }

            override fun onUrlClick(url: String) {
                listener.openLink(url, message.badge?.type, message.badge?.broadcastId)
            }

            override fun onMentionClick(mention: String) {
                listener.dialNumber(mention, message.badge?.type, message.badge?.broadcastId)
            }

            /**
             * The loaded preview's url, title, description, site name and image URL are passed to
             * listener.sendMessage, field by field.
             */
            override fun onQuoteClick(id: ChatLoadResult) {
                listener.sendMessage(
                    id.url,
                    id.title,
                    id.description,
                    id.siteName,
                    id.imageUrl,
                    message.badge?.type,
                    message.badge?.broadcastId
                )
            }

            override fun onEmailClick(email: String) {
                listener.sendEmail(email, message.badge?.type, message.badge?.broadcastId)
            }

            /**
             * Loading is delegated to the listener, which delivers the ChatLoadResult through the
             * callback.
             */
            override fun requestChat(id: String, callback: (ChatLoadResult) -> Unit) {
                listener.loadPreview(id, callback)
            }

            override fun onCodeCopy(code: String) {
                itemView.context.copyToClipboard(code)
            }
        }
    }

    /**
     * Emoji-only messages are drawn with a transparent bubble, and all other messages use the base
     * color.
     */
    override fun getBubbleColor(message: ChatMessage): Int {
        return if (messageView.isOnlyEmoji) TRANSPARENT else super.getBubbleColor(message)
    }

    override fun bind(message: ChatMessage, showDate: Boolean, position: MessagePosition) {
        messageView.textListener = createTextListener(message)
        messageView.typeface = typeface
        messageView.setTheme(chatTheme.getMessageTheme(messageView.context, !message.isAgent))
        // When getParentId returns null, 0 is used.
        messageView.maxWidth = getParentId() ?: 0
        // Limits the text to 70% of the available width.
        messageView.maxWidthPercent = 0.7F
        messageView.setParts(message.contents)

        super.bind(message, showDate, position)
        // Returning true consumes the long press even when the message text is null and nothing is
        // copied.
        itemView.setOnLongClickListener { v: View? ->
            message.text?.let {
                itemView.context.copyToClipboard(it)
            }
            true
        }
    }
}
