package app.sdk.core.kb.data.models

/**
 * A knowledge-base article as it is shared into a chat message: id, title and preview text.
 */
data class KbArticleOut(
    val id: Int,
    val title: String,
    val preview: String
)
