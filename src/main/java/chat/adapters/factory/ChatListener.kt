/*
 * Declares the callbacks the chat adapter's holders use to reach the screen. Through them they
 * load link previews, look up participants, send messages and act on taps such as links, files,
 * phone numbers and menus.
 */
package chat.adapters.factory

import app.chat.message.ChatMessage
import app.chat.message.ChatMessage.MessageBadge
import app.chat.model.ChatParticipant
import app.config.attachments.Attachment
import app.common.api.models.chat.load.ChatLoadResult

/**
 * Callbacks the chat screen supplies for link previews, sending and message actions; ids are
 * passed as strings, except the optional numeric broadcastId and parentId.
 */
internal interface ChatListener {
    /**
     * The preview result comes back through callback, not as a return value, so callers handle it
     * inside the lambda.
     */
    fun loadPreview(url: String?, callback: (ChatLoadResult) -> Unit)
    fun reloadMessages()
    /**
     * The participant lookups return nullable values, so each caller has to cope with an unknown
     * user.
     */
    fun getCurrentUser(): ChatParticipant?
    fun getOperator(): ChatParticipant?
    fun getUserById(userId: Int?): ChatParticipant?
    fun sendMessage(
        chatId: String?,
        text: String?,
        message: String?,
        operatorID: String?,
        id: String?,
        messageType: MessageBadge.BadgeType?,
        parentId: Int?
    )
    fun showMessageMenu(authorName: String?, message: ChatMessage)
    fun openImagePreview(authorName: String?, imageUrl: String?, message: ChatMessage)
    fun openLink(url: String?, badgeType: MessageBadge.BadgeType?, broadcastId: Int?)
    fun sendEmail(email: String?, badgeType: MessageBadge.BadgeType?, broadcastId: Int?)
    fun cancelMessage(itemID: String?, itemMessage: MessageBadge.BadgeType?, messageID: Int?)
    fun openFile(url: String?, attachment: Attachment?, fileName: String?)
    fun dialNumber(
        phoneNumber: String?,
        badgeType: MessageBadge.BadgeType?,
        broadcastId: Int?
    )
    /**
     * Takes the whole ChatMessage, not an id, for the screen to find it in the list.
     */
    fun scrollToMessage(message: ChatMessage)
}
