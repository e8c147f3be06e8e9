package app.ui.knowledgebase.models

/**
 * A section of a knowledge-base category with its articles.
 */
data class Section(
    val id: Int,
    val title: String,
    val slug: String,
    val position: Int,
    val articlesCount: Int,
    val authors: List<Int>,
    val category: Int,
    val categorySlug: String,
    val viewers: Int,
    val updatedAt: String,
    val ratingsCount: RatingsCount?,
    val createdAt: String,
    val articles: List<ArticleDetails>
)
