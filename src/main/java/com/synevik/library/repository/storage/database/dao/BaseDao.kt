/*
 * Generic Room insert and delete that DAOs inherit, where inserting a row with an existing primary
 * key replaces that row.
 */
package com.synevik.library.repository.storage.database.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy

internal interface BaseDao<T> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(t: T)

    @Delete
    suspend fun delete(t: T)
}
