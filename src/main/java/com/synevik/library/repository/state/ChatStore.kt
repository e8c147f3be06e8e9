/*
 * Forwards chat calls to a RoomRepository and adds the current chatId to the calls that need it.
 * loadMessages, countUnread and sendMessage use whatever chatId holds, which is -1 until a caller
 * sets it.
 */
package com.synevik.library.repository.state

import androidx.lifecycle.LiveData
import com.synevik.library.repository.storage.database.RoomRepository
import com.synevik.library.repository.storage.database.entity.chat.draft.DraftMessageEntity
import com.synevik.library.repository.storage.database.entity.rating.history.RatingHistoryEntity

internal class ChatStore(private val repository: RoomRepository) {

    var chatId = -1

    fun getChats(): LiveData<DraftMessageEntity> = repository.observeMessages()

    suspend fun updateChat(id: Int, text: String) {
        repository.insertMessage(id, text)
    }

    suspend fun loadMessages(id: Int) = repository.getChat(id, chatId)

    suspend fun sendMessage(message: RatingHistoryEntity) {
        // The message's own customer value is overwritten with chatId before it is inserted.
        message.customer = chatId
        repository.insertChat(message)
    }

    suspend fun countUnread(id: Int) = repository.countChats(id, chatId)

    suspend fun loadChatDetails(id: Int) = repository.loadMessage(id)

    suspend fun deleteChat(id: Int) {
        repository.removeDraftMessage(id)
    }
}
