/*
 * Room database holding draft messages and rating history, reached through MessageDao and ChatDao.
 * createDatabase builds either an in-memory database or one stored in the file "hc.sdk.database".
 * Both kinds use destructive migration, so stored data is not carried across a schema version
 * change.
 */
package com.synevik.library.repository.storage.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.synevik.library.repository.storage.database.dao.ChatDao
import com.synevik.library.repository.storage.database.dao.MessageDao
import com.synevik.library.repository.storage.database.entity.chat.draft.DraftMessageEntity
import com.synevik.library.repository.storage.database.entity.rating.history.RatingHistoryEntity

@Database(
    entities = [DraftMessageEntity::class, RatingHistoryEntity::class,],
    exportSchema = false,
    version = 3
)
internal abstract class HcSdkDatabase : RoomDatabase() {
    abstract fun messageDao(): MessageDao
    abstract fun chatDao(): ChatDao

    companion object {
        fun createDatabase(context: Context, useInMemory: Boolean): HcSdkDatabase {
            val builder = if (useInMemory) {
                // An in-memory database lasts only as long as the process.
                Room.inMemoryDatabaseBuilder(context, HcSdkDatabase::class.java)
            } else {
                Room.databaseBuilder(context, HcSdkDatabase::class.java, "hc.sdk.database")
            }
            // When the stored version differs and no migration exists, Room drops and recreates
            // the tables, losing all drafts and rating history.
            return builder.fallbackToDestructiveMigration().build()
        }
    }
}
