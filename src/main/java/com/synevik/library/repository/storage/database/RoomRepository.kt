/*
 * Thin layer over HcSdkDatabase that passes draft-message and rating-history calls straight to the
 * two DAOs.
 */
package com.synevik.library.repository.storage.database

import com.synevik.library.repository.storage.database.entity.chat.draft.DraftMessageEntity
import com.synevik.library.repository.storage.database.entity.rating.history.RatingHistoryEntity

internal class RoomRepository(private val db: HcSdkDatabase) {

    fun observeMessages() = db.messageDao().observeAll()

    suspend fun getChat(mask: Int, agent: Int) = db.chatDao().getChat(mask, agent)

    suspend fun insertMessage(id: Int, message: String) {
        // Insert uses BaseDao's REPLACE strategy, so a draft whose primary key already exists is
        // overwritten.
        db.messageDao().insert(DraftMessageEntity(id, message))
    }

    suspend fun loadMessage(id: Int) = db.messageDao().getById(id)

    suspend fun insertChat(chat: RatingHistoryEntity) = db.chatDao().insert(chat)

    suspend fun countChats(mask: Int, agent: Int) = db.chatDao().countChats(mask, agent)

    suspend fun removeDraftMessage(id: Int) {
        // @Delete needs the entity, so the draft is loaded first, and a missing draft makes this a
        // no-op.
        loadMessage(id)?.let { db.messageDao().delete(it) }
    }
}
