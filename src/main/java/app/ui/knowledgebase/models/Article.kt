package app.ui.knowledgebase.models

/**
 * One row of a category's details list (CategoryDetailBlockMapper, ArticleListAdapter): the
 * category header, a section card, an article or a group's expand button, told apart by viewType.
 * headerIndex is a section card's id; a hidden (grouped) article carries its section id as groupId.
 */
data class Article(
    val viewType: Int,
    val title: String? = null,
    val slug: String? = null,
    val id: Int = -1,
    val headerIndex: Int = -1,
    val position: Int = 0,
    val description: String? = null,
    val hasTopSpacing: Boolean = false,
    val hasBottomSpacing: Boolean = false,
    val groupId: Int = -1,
    val isGrouped: Boolean = false,
    val groupItemCount: Int = 0
)
