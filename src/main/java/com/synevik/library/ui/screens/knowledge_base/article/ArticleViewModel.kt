/*
 * Loads one knowledge-base article from the repository, publishes its progress as ArticleState
 * values, and sends ratings for it. loadArticle records the id, then inside a coroutine posts
 * Loading, fetches the article, stores it with its author id, and posts Loaded or Error. author,
 * updatedAtMillis and rateArticle all derive from what the last loadArticle call stored.
 */
package com.synevik.library.ui.screens.knowledge_base.article

import android.content.Context
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import app.chat.model.ChatParticipant
import app.ui.knowledgebase.models.ArticleDetails
import app.synevik.extensions.parseDateToMillis
import com.synevik.library.repository.Repository
import kotlinx.coroutines.launch

class ArticleViewModel(
    context: Context,
    repository: Repository
) : BaseViewModel(context, repository) {

    private val articleState = MutableLiveData<ArticleState>()
    var currentArticle: ArticleDetails? = null
        private set
    /**
     * Holds -1 until an article has loaded; author is resolved from it on every read.
     */
    private var authorId = -1
    var articleId = -1
        private set

    internal val author: ChatParticipant?
        get() = getAgentOrSupportTeam(authorId)

    val updatedAtMillis: Long
        get() = currentArticle?.date.parseDateToMillis("yyyy-MM-dd HH:mm")

    val state: MutableLiveData<ArticleState>
        get() = articleState

    fun loadArticle(id: Int) {
        // The id is set before the coroutine starts, so rateArticle uses it even if the fetch
        // fails.
        articleId = id
        launch {
            articleState.postValue(ArticleState.Loading)
            try {
                currentArticle =
                    repository
                        .getKbArticle(id)
                        .also { authorId = it.authorId }
                articleState.postValue(ArticleState.Loaded(currentArticle!!))
            } catch (e: Exception) {
                // A failed fetch posts Error, and currentArticle keeps whatever value it held
                // before.
                e.printStackTrace()
                articleState.postValue(ArticleState.Error)
            }
        }
    }

    fun rateArticle(rating: Int) {
        launch {
            try {
                repository.rateArticle(
                    articleId,
                    rating
                )
            } catch (e: Exception) {
                // a failed rating is ignored
            }
        }
    }
}
