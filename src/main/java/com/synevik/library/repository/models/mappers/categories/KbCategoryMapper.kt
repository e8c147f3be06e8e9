/*
 * Converts a network category into the UI Category, mapping its nested articles and sections
 * through their list mappers.
 */
package com.synevik.library.repository.models.mappers.categories

import app.ui.knowledgebase.models.Category
import com.synevik.library.repository.models.mappers.articles.KbArticlesListMapper
import com.synevik.library.repository.models.mappers.sections.KbSectionsListMapper
import com.synevik.library.repository.models.remote.knowledge_base.categories.NKbCategory

class KbCategoryMapper {

    suspend fun map(category: NKbCategory) = with(category) {
        // Scalar fields are read into locals, then passed positionally to Category below, so their
        // order must match its constructor.
        val id = id
        val title = title
        val slug = slug
        val position = position
        val description = description
        val logo = logo
        val metaDescription = metaDescription
        val metaKeywords = metaKeywords
        val ogDescription = ogDescription
        val ogImage = ogImage
        val ogTitle = ogTitle
        val pageTitle = pageTitle
        val createdAt = createdAt

        // Nested articles become ArticleDetails in their original order, and nested sections are
        // mapped after them.
        val articles = KbArticlesListMapper().map(category.articles)
        val sections = KbSectionsListMapper().map(category.sections)
        Category(
            id,
            title,
            slug,
            position,
            description,
            logo,
            metaDescription,
            metaKeywords,
            ogDescription,
            ogImage,
            ogTitle,
            pageTitle,
            createdAt,
            articles,
            sections
        )
    }
}
