package chat.adapters.factory

import app.chat.message.ChatMessage
import app.chat.message.ChatMessage.MessageBadge
import app.chat.model.ChatParticipant
import app.config.attachments.Attachment
import app.common.api.models.chat.load.ChatLoadResult

/**
 * Callbacks the chat screen supplies for history loading, sending and message actions; ids are
 * passed as strings, except the optional numeric messageID and parentId.
 */
internal interface ChatListener {
    /**
     * The result arrives through the callback instead of a return value, so loading may complete
     * later.
     */
    fun requestHistory(chatId: String?, callback: (ChatLoadResult) -> Unit)
    fun reloadMessages()
    fun getCurrentUser(): ChatParticipant?
    fun getOperator(): ChatParticipant?
    /**
     * Returns null when no participant matches the given id, which may itself be null.
     */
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
    fun replaceMessage(oldMessageId: String?, newMessage: ChatMessage)
    fun editMessage(messageId: String?, messageType: String?, item: ChatMessage)
    fun retryMessage(itemID: String?, itemMessage: MessageBadge.BadgeType?, messageID: Int?)
    fun deleteMessage(itemID: String?, itemMessage: MessageBadge.BadgeType?, messageID: Int?)
    fun cancelMessage(itemID: String?, itemMessage: MessageBadge.BadgeType?, messageID: Int?)
    fun attachFile(uuid: String?, attachment: Attachment?, id: String?)
    fun updateMessageStatus(
        itemID: String?,
        itemMessage: MessageBadge.BadgeType?,
        messageID: Int?
    )
    fun scrollToMessage(message: ChatMessage)
}
