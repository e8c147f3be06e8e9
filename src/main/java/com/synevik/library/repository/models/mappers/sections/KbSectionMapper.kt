/*
 * Builds a Section model from a remote knowledge-base section. Most fields are copied one to one,
 * a present ratings count is wrapped in RatingsCount, and the nested articles are converted with
 * KbArticlesListMapper.
 */
package com.synevik.library.repository.models.mappers.sections

import app.ui.knowledgebase.models.RatingsCount
import app.ui.knowledgebase.models.Section
import com.synevik.library.repository.models.mappers.articles.KbArticlesListMapper
import com.synevik.library.repository.models.remote.knowledge_base.sections.NKbSection

internal class KbSectionMapper {

    suspend fun map(section: NKbSection) = Section(
        id = section.id,
        title = section.title,
        slug = section.slug,
        position = section.position,
        articlesCount = section.articlesCount,
        authors = section.authors,
        category = section.category,
        categorySlug = section.categorySlug,
        viewers = section.viewers,
        updatedAt = section.updatedAt,
        ratingsCount = section.ratingsCount?.let {
            // Only runs for a non-null count, so a missing ratingsCount stays null instead of
            // becoming a RatingsCount.
            RatingsCount(it)
        },
        createdAt = section.createdAt,
        articles = KbArticlesListMapper().map(section.articles)
    )

}
