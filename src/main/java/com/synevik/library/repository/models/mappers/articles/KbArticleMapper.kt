/*
 * Converts a network knowledge-base article into the UI ArticleDetails model, copying it field by
 * field.
 */
package com.synevik.library.repository.models.mappers.articles

import app.ui.knowledgebase.models.ArticleDetails
import app.ui.knowledgebase.models.RatingsCount
import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle

class KbArticleMapper {

    suspend fun map(article: NKbArticle) = with(article) {
        // Arguments are positional, so their order must match the ArticleDetails constructor. A
        // null section becomes -1, a null previewKey becomes empty, and ratingsCount is wrapped in
        // RatingsCount only when present.
        ArticleDetails(
            id,
            title,
            slug,
            position,
            viewers,
            section ?: -1,
            category,
            preview,
            author,
            content,
            createdAt,
            description,
            metaDescription,
            metaKeywords.toString(),
            ogDescription,
            ogImage.toString(),
            ogTitle,
            pageTitle,
            previewKey.orEmpty(),
            seoVisible,
            status,
            updatedAt,
            ratingsCount?.let(::RatingsCount)
        )
    }
}
