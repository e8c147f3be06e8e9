package com.synevik.library.repository.storage.database.entity.chat.draft

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The unsent text of one chat (table DDraftMessage).
 */
@Entity(tableName = "DDraftMessage")
data class DraftMessageEntity(
    @PrimaryKey val chatId: Int,
    val text: String?,
    val timestamp: Long = System.currentTimeMillis()
)
