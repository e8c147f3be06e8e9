/*
 * Maps remote chat records to chat items, keeping their order.
 */
package com.synevik.library.repository.models.mappers.chat

import app.chat.model.ChatItem
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData

internal class ChatItemsListMapper(private val repository: Repository) {

    suspend fun map(list: List<NChatData>): List<ChatItem> {
        // Each record costs one draft lookup. An empty list gives an empty result.
        val mapper = ChatItemMapper(repository)
        return list.map { mapper.map(it) }
    }
}
