package com.synevik.library.repository.storage.database.entity.rating.history

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The rating a customer gave one knowledge-base article (table DRatingHistory).
 */
@Entity(tableName = "DRatingHistory")
data class RatingHistoryEntity(
    @PrimaryKey val id: Int,
    val article: Int,
    val type: Int,
    var customer: Int = 0
)
