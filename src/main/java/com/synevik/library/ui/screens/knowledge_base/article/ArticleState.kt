package com.synevik.library.ui.screens.knowledge_base.article

import app.chat.sdk.core.models.kb.Article

/**
 * The three states are exhaustive, so handleState's when needs no else branch.
 */
sealed class ArticleState {

    class Loaded(val article: Article) : ArticleState()
    object Loading : ArticleState()
    object Error : ArticleState()
}
