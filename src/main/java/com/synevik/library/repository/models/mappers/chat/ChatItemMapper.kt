/*
 * Pairs a remote chat record with the text of any draft saved for that chat, which the repository
 * looks up by chat id.
 */
package com.synevik.library.repository.models.mappers.chat

import app.chat.model.ChatItem
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData

internal class ChatItemMapper(
    private val repository: Repository
) {
    suspend fun map(data: NChatData): ChatItem {
        return ChatItem(
            data,
            repository.loadDraftMessage(data.id)?.text
        )
    }
}
