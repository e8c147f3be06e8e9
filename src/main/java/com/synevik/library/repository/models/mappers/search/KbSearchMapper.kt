/*
 * Flattens a knowledge-base search response into one ListItem list. Categories, sections and
 * articles each go through their own list mapper, then get wrapped in the matching ListItem
 * subtype.
 */
package com.synevik.library.repository.models.mappers.search

import app.ui.knowledgebase.models.ListItem
import com.synevik.library.repository.models.mappers.articles.KbArticlesListMapper
import com.synevik.library.repository.models.mappers.categories.KbCategoriesListMapper
import com.synevik.library.repository.models.mappers.sections.KbSectionsListMapper
import com.synevik.library.repository.models.remote.knowledge_base.search.NKbSearchResponse

internal class KbSearchMapper {

    suspend fun map(search: NKbSearchResponse): List<ListItem> {
        val categories = KbCategoriesListMapper().map(search.data.entities.categories)
        val sections = KbSectionsListMapper().map(search.data.entities.sections)
        val articles = KbArticlesListMapper().map(search.data.entities.articles)

        // The result is grouped by type: all categories come first, then sections, then articles,
        // each group in response order. For example, 2 categories and 3 articles give 5 items,
        // with the categories at indexes 0–1.
        return categories.map { ListItem.CategoryItem(it) } +
            sections.map { ListItem.SectionItem(it) } +
            articles.map { ListItem.ArticleItem(it) }
    }

}
