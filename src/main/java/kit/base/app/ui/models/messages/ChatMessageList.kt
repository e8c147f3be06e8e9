package kit.base.app.ui.models.messages

import app.chat.message.ChatMessage

/**
 * A chat's messages as loaded, and whether the customer may still rate the chat (a rating was
 * asked for and not given yet).
 */
class ChatMessageList(
    val data: List<ChatMessage>,
    val rateAvailable: Boolean
)
