/*
 * Room access to rating_history rows matched on chat mask and agent id. It can insert with
 * replace, fetch one matching row, or count the matches.
 */
package com.synevik.library.repository.storage.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.synevik.library.repository.storage.database.entity.rating.history.RatingHistoryEntity

@Dao
internal interface ChatDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(t: RatingHistoryEntity)

    /**
     * Returns null when no row matches, and when several rows match Room returns the first.
     */
    @Query("SELECT * FROM rating_history WHERE chatMask = :mask AND agentId = :agent")
    suspend fun getChat(mask: Int, agent: Int): RatingHistoryEntity?

    @Query("SELECT COUNT(*) FROM rating_history WHERE chatMask = :mask AND agentId = :agent")
    suspend fun countChats(mask: Int, agent: Int): Int
}
