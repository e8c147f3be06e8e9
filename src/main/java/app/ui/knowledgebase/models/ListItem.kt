/*
 * Header is a single object with no data, and the sealed hierarchy lets a when over ListItem cover
 * every row kind without an else.
 */
package app.ui.knowledgebase.models

/**
 * One row of the knowledge-base search results: the header, then the found categories, sections
 * and articles.
 */
sealed class ListItem {
    object Header : ListItem()
    class CategoryItem(val category: Category) : ListItem()
    class SectionItem(val section: Section) : ListItem()
    class ArticleItem(val article: ArticleDetails) : ListItem()
}
