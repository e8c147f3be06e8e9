/*
 * Turns a network rating record into a RatingHistoryEntity for the database, copying its id,
 * article and type.
 */
package com.synevik.library.repository.models.mappers.articles.rating

import com.synevik.library.repository.models.remote.knowledge_base.rating.NRatingData
import com.synevik.library.repository.storage.database.entity.rating.history.RatingHistoryEntity

internal class DRatingHistoryMapper {

    suspend fun map(data: NRatingData) = with(data) {
        RatingHistoryEntity(id, article, type)
    }
}
