package app.ui.knowledgebase.models

/**
 * A knowledge-base category with its sections and the articles outside any section; KbCategoryMapper
 * fills it by position.
 */
data class Category(
    val id: Int,
    val title: String,
    val slug: String,
    val position: Int,
    val description: String,
    val logo: String,
    val metaDescription: String,
    val metaKeywords: String,
    val ogDescription: String,
    val ogImage: String,
    val ogTitle: String,
    val pageTitle: String,
    val createdAt: String,
    val articles: List<ArticleDetails>,
    val sections: List<Section>
)
