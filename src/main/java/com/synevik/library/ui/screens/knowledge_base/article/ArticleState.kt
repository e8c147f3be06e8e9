/*
 * These are the three states ArticleViewModel posts and ArticleFragment renders; only Loaded
 * carries the article.
 */
package com.synevik.library.ui.screens.knowledge_base.article

import app.ui.knowledgebase.models.ArticleDetails

sealed class ArticleState {

    class Loaded(val article: ArticleDetails) : ArticleState()
    object Loading : ArticleState()
    object Error : ArticleState()
}
