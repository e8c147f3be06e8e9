/*
 * Room access to draft messages in the Messages table, adding a live query and a lookup by chatId
 * to the inherited insert and delete.
 */
package com.synevik.library.repository.storage.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.synevik.library.repository.storage.database.entity.chat.draft.DraftMessageEntity

@Dao
internal interface MessageDao : BaseDao<DraftMessageEntity> {

    /**
     * Because the return type is a single entity, the LiveData emits only the first row, or null
     * when the table is empty, and emits again whenever the table changes.
     */
    @Query("SELECT * FROM Messages")
    fun observeAll(): LiveData<DraftMessageEntity>

    /**
     * Returns null when no draft exists for that chatId.
     */
    @Query("SELECT * FROM Messages where chatId = :id")
    suspend fun getById(id: Int): DraftMessageEntity?
}
