package app.di

import app.chat.updates.ChatsListViewModel as ChatListViewModel
import com.synevik.library.repository.Repository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for ChatListViewModel. Passed parameters are ignored, and Repository comes from the
 * scope.
 */
internal object ChatListViewModelDefinition :
    Function2<Scope, ParametersHolder, ChatListViewModel> {
    override fun invoke(s: Scope, p: ParametersHolder) =
        ChatListViewModel(s.androidContext(), s.get<Repository>())
}
