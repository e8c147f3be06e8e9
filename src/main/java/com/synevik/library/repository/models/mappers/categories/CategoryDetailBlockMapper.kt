/*
 * Turns a UI Category into the flat, display-ordered rows of a category detail screen, all of them
 * Article objects told apart by an integer type. Hidden rows and their expand button share the
 * section id as groupId, and spacing flags mark where a block of rows ends.
 */
package com.synevik.library.repository.models.mappers.categories

import app.ui.knowledgebase.models.Article
import app.ui.knowledgebase.models.Category

class CategoryDetailBlockMapper {

    /**
     * Flattens a category into display blocks: the category header, each section with its first
     * articles visible and the rest hidden behind an expand button, then the category's own articles.
     */
    suspend fun map(category: Category): List<Article> {
        val result = mutableListOf<Article>()

        // The category header row comes first even when the category has no sections or articles.
        result.add(Article(TYPE_CATEGORY, title = category.title, slug = category.slug))

        category.sections.forEach { section ->
            val sectionId = section.id

            result.add(
                Article(
                    TYPE_SECTION,
                    title = section.title,
                    slug = section.slug,
                    headerIndex = sectionId
                )
            )

            // With the limit of 3, a section of 5 articles gives 3 visible and 2 hidden rows. A
            // section of 2 gives 2 visible rows and none hidden, because take stops at the list
            // size.
            val articles = section.articles.take(VISIBLE_ARTICLES_LIMIT)
            val hiddenArticles = if (section.articles.size - VISIBLE_ARTICLES_LIMIT > 0) {
                section.articles.subList(VISIBLE_ARTICLES_LIMIT, section.articles.size)
            } else listOf()

            // Only the last visible row gets bottom spacing, and only when nothing is hidden;
            // otherwise the expand button ends the section.
            articles.forEachIndexed { i, it ->
                result.add(
                    Article(
                        TYPE_ARTICLE,
                        title = it.title,
                        slug = it.slug,
                        id = it.id,
                        position = it.position,
                        hasBottomSpacing = (i == articles.lastIndex) && hiddenArticles.isEmpty()
                    )
                )
            }

            // Hidden rows carry the section id as groupId so the expand button with the same id
            // can reveal them.
            hiddenArticles.forEach {
                result.add(
                    Article(
                        TYPE_ARTICLE,
                        title = it.title,
                        slug = it.slug,
                        id = it.id,
                        position = it.position,
                        groupId = sectionId,
                        isGrouped = true
                    )
                )
            }

            // The count is the number of hidden rows, so 5 articles give groupItemCount 2.
            if (section.articles.size > VISIBLE_ARTICLES_LIMIT) {
                result.add(
                    Article(
                        TYPE_EXPAND_BUTTON,
                        groupItemCount = section.articles.size - VISIBLE_ARTICLES_LIMIT,
                        groupId = sectionId,
                    )
                )
            }
        }

        // The first of the category's own articles gets top spacing and the last gets bottom
        // spacing; a single article gets both.
        category.articles.forEachIndexed { i, it ->
            result.add(
                Article(
                    TYPE_ARTICLE,
                    title = it.title,
                    slug = it.slug,
                    id = it.id,
                    position = it.position,
                    hasTopSpacing = i == 0,
                    hasBottomSpacing = i == category.articles.lastIndex
                )
            )
        }

        return result
    }

    companion object {
        private const val TYPE_CATEGORY = 0
        private const val TYPE_SECTION = 1
        private const val TYPE_ARTICLE = 2
        private const val TYPE_EXPAND_BUTTON = 3

        /**
         * Changing this shifts both the visible split and the expand button count.
         */
        private const val VISIBLE_ARTICLES_LIMIT = 3
    }
}
