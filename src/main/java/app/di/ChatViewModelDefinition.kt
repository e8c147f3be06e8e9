/*
 * Builds a ChatViewModel from the scope's Android context and Repository, shaped as the
 * Scope-and-parameters function Koin takes as a definition; parameters are ignored.
 */
package app.di

import app.chat.screen.ChatViewModel
import com.synevik.library.repository.Repository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChatViewModelDefinition : Function2<Scope, ParametersHolder, ChatViewModel> {
    override fun invoke(s: Scope, p: ParametersHolder): ChatViewModel {
        return ChatViewModel(s.androidContext(), s.get<Repository>())
    }
}
