package app.ui.knowledgebase.models

/**
 * One knowledge-base article as its screen, the search results and a category's sections hold it.
 * KbArticleMapper fills it by position: preview is read as subtitle, section as sectionId,
 * category as categoryId, author as authorId and updatedAt as date.
 */
data class ArticleDetails(
    val id: Int,
    val title: String,
    val slug: String,
    val position: Int,
    val viewers: Int,
    val sectionId: Int,
    val categoryId: Int,
    val subtitle: String,
    val authorId: Int,
    val content: String,
    val createdAt: String,
    val description: String,
    val metaDescription: String,
    val metaKeywords: String,
    val ogDescription: String,
    val ogImage: String,
    val ogTitle: String,
    val pageTitle: String,
    val previewKey: String,
    val seoVisible: Boolean,
    val status: Int,
    val date: String,
    val ratingsCount: RatingsCount?
) {
    /** The article's public address on the knowledge-base host, set by Repository.getKbArticle. */
    var url: String = ""
}
