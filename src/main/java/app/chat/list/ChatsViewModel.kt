/*
 * Listens to outgoing messages and socket events for as long as the view model lives and copies
 * two facts into the repository: whether the team is online and that the customer has a chat.
 * Listeners are registered in init and removed in onCleared.
 */
package app.chat.list

import android.content.Context
import base.BaseViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.repository.messages.MessagesSender
import com.synevik.library.repository.socket.SocketRepository
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.socket.new_api.SSettings

internal class ChatsViewModel(
    context: Context,
    repository: Repository,
    private val messagesSender: MessagesSender
) : BaseViewModel(context, repository), MessagesSender.MessagesListener, SocketRepository.SocketListener {

    init {
        messagesSender.addListener(this)
        repository.socketRepository.addListener(this)
    }

    override fun onTeamOnlineChanged(update: SSettings) {
        repository.setOrganizationOnline(update.teamOnline)
    }

    override fun onChatCreated(chat: NChatData) {
        repository.setCustomerHaveChats(true)
    }

    override fun onCleared() {
        super.onCleared()
        // Removing both listeners here keeps the sender and socket repository from holding and
        // calling a cleared view model.
        messagesSender.removeListener(this)
        repository.socketRepository.removeListener(this)
    }
}
