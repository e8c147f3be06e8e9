package app.di

import app.chat.list.ChatsViewModel as TicketViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.repository.messages.MessagesSender
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for TicketViewModel. Unlike the chat factories, it also needs a MessagesSender in
 * the graph.
 */
internal object TicketViewModelDefinition : Function2<Scope, ParametersHolder, TicketViewModel> {
    override fun invoke(s: Scope, p: ParametersHolder): TicketViewModel {
        // Argument order must match the constructor: context, repository, then sender.
        return TicketViewModel(
            s.androidContext(),
            s.get<Repository>(),
            s.get<MessagesSender>()
        )
    }
}
