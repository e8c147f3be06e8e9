package app.chat.holder

import android.graphics.Color.TRANSPARENT
import android.view.View
import app.ViewIds
import chat.adapters.factory.ChatListener
import app.chat.holder.base.BaseMessageHolder
import app.chat.message.ChatMessage
import app.chat.message.MessagePosition
import app.utils.extensions.copyText
import com.synevik.library.core.options.design.HCChatAreaTheme
import com.synevik.library.utils.views.messages.HCMessageView
import k.l.a.g.c.b.a

class TextMessageHolder(
    view: View,
    chatAreaTheme: HCChatAreaTheme,
    listener: ChatListener
) : BaseMessageHolder(view, chatAreaTheme, listener) {

    override fun bindContent(message: ChatMessage?) {
    }

    private val messageView = view.findViewById<HCMessageView>(ViewIds.hc_text_group_chat_message)

    /**
     * A new listener is built per bind so each callback reports the message currently shown, never
     * a recycled one.
     */
    private fun createTextListener(message: ChatMessage): HCMessageView.TextListener {
        return object : HCMessageView.TextListener {
            override fun onImageClick(imageUrl: String) {
                listener.editMessage(author?.name, imageUrl, message)
            }

            override fun onPhoneClick(phone: String) {
                listener.updateMessageStatus(
                    phone,
                    message.badge?.type,
                    message.badge?.broadcastId
                )
            }

            override fun onClick() {
                onReplyClick()
            }

            override fun onResultClick(result: a?) {
                // A null result is ignored and nothing is sent.
                val result = result ?: return
                listener.sendMessage(
                    result.d(),
                    result.c(),
                    result.g(),
                    result.e(),
                    result.b(),
                    message.badge?.type,
                    message.badge?.broadcastId
                )
            }

            override fun onEmailClick(email: String) {
                listener.deleteMessage(email, message.badge?.type, message.badge?.broadcastId)
            }

            override fun requestHistory(chatId: String?, callback: (a) -> Unit) {
                listener.requestHistory(chatId, callback)
            }

            override fun onLinkClick(link: String) {
                listener.retryMessage(link, message.badge?.type, message.badge?.broadcastId)
            }
        }
    }

    override fun getBubbleColor(message: ChatMessage): Int {
        // When the message view hides its bubble, a transparent colour is returned so no bubble is
        // drawn behind the content.
        return if (messageView.hidesBubble()) TRANSPARENT else super.getBubbleColor(message)
    }

    override fun bind(message: ChatMessage, bottom: Boolean, position: MessagePosition) {
        // The message view is fully configured before the base bind runs, because the overridden
        // bubble colour reads its hidesBubble state.
        messageView.setTextListener(createTextListener(message))
        messageView.typeface = typeface
        messageView.theme = chatTheme.getMessageTheme(messageView.context, !message.isAgent)
        // A missing parent width becomes 0, which is handed to the view as is.
        messageView.maxWidth = parentId ?: 0
        // Bubbles take at most 70% of the width, e.g. 700 px on a 1000 px wide parent.
        messageView.maxWidthPercent = 0.7F
        messageView.setParts(message.contents)

        super.bind(message, bottom, position)
        // Long press copies the message text; returning true consumes the event even when there is
        // no text to copy.
        itemView.setOnLongClickListener { v: View? ->
            message.text?.let {
                itemView.context.copyText(it)
            }
            true
        }
    }
}
