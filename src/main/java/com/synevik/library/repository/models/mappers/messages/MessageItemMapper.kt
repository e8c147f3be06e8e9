/*
 * Wraps a remote message in a ChatMessage by passing it whole to the ChatMessage constructor.
 */
package com.synevik.library.repository.models.mappers.messages

import app.chat.message.ChatMessage
import com.synevik.library.repository.models.remote.messages.NMessage

internal class MessageItemMapper {

    suspend fun map(message: NMessage): ChatMessage {
        return ChatMessage(message)
    }

}
