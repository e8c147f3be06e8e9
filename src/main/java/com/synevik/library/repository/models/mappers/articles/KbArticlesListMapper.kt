/*
 * Maps each network article to ArticleDetails, keeping list order, through one shared
 * KbArticleMapper.
 */
package com.synevik.library.repository.models.mappers.articles

import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle

class KbArticlesListMapper {

    suspend fun map(articles: List<NKbArticle>) = with(KbArticleMapper()) {
        articles.map { map(it) }
    }
}
