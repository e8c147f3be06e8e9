package com.synevik.library.ui.screens.knowledge_base.article

import app.ui.knowledgebase.models.ArticleDetails as Article

/**
 * The three states are exhaustive, so handleState's when needs no else branch.
 */
sealed class ArticleState {

    class Loaded(val article: Article) : ArticleState()
    object Loading : ArticleState()
    object Error : ArticleState()
}
