/*
 * Serves as a Koin definition lambda that builds a new ChatsViewModel per call. It takes the
 * scope's Android context, Repository and MessagesSender. If Repository or MessagesSender has no
 * definition, get() throws when the model is created, and the parameters holder is never read.
 */
package app.di

import app.chat.list.ChatsViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.repository.messages.MessagesSender
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for ChatsViewModel. Unlike the chat factories, it also needs a MessagesSender in
 * the graph.
 */
internal object ChatsViewModelDefinition : Function2<Scope, ParametersHolder, ChatsViewModel> {
    override fun invoke(s: Scope, p: ParametersHolder): ChatsViewModel {
        // Argument order must match the constructor: context, repository, then sender.
        return ChatsViewModel(
            s.androidContext(),
            s.get<Repository>(),
            s.get<MessagesSender>()
        )
    }
}
