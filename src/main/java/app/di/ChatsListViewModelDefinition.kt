/*
 * Acts as a Koin definition lambda, so a module can register it directly. Each call builds a new
 * ChatsListViewModel, and androidContext() fails when Koin was started without an Android context.
 */
package app.di

import app.chat.updates.ChatsListViewModel
import com.synevik.library.repository.Repository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for ChatsListViewModel. Passed parameters are ignored, and Repository comes from the
 * scope.
 */
internal object ChatsListViewModelDefinition :
    Function2<Scope, ParametersHolder, ChatsListViewModel> {
    override fun invoke(s: Scope, p: ParametersHolder) =
        ChatsListViewModel(s.androidContext(), s.get<Repository>())
}
