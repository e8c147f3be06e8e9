package app.di

import com.synevik.library.repository.Repository
import com.synevik.library.ui.screens.knowledge_base.article.ArticleViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds the article screen's ArticleViewModel from scope dependencies; Koin registers it under
 * that type.
 */
internal object ArticleViewModelDefinition :
    Function2<Scope, ParametersHolder, ArticleViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ArticleViewModel {
        // androidContext() throws if the Koin container was started without an Android context.
        val context = scope.androidContext()
        val repository = scope.get<Repository>()
        return ArticleViewModel(context, repository)
    }
}
