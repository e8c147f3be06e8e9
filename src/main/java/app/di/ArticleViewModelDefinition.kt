package app.di

import com.synevik.library.core.SyneVikViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.repository.messages.MessagesSender
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds the shared SyneVikViewModel from scope dependencies. The declared return type is the
 * base view model, so Koin registers it under that type.
 */
internal object ArticleViewModelDefinition :
    Function2<Scope, ParametersHolder, SyneVikViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SyneVikViewModel {
        // androidContext() throws if the Koin container was started without an Android context.
        val context = scope.androidContext()
        val repository = scope.get<Repository>()
        val sender = scope.get<MessagesSender>()
        return SyneVikViewModel(context, repository, sender)
    }
}
