/*
 * Runs one chat screen. open() either loads an existing chat's history or decides whether to show
 * the pre-chat form. The send methods hand work to MessagesSender, and the sender and the socket
 * answer through the listener methods below. Results reach the screen only through LiveData
 * fields. The model registers with both sources at construction and unregisters in onCleared. For
 * a new chat, onChatCreated fills in chatId, and only then do socket messages and typing for that
 * chat pass the filters.
 */
package app.chat.screen

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.chat.message.ChatMessage
import app.common.api.models.chat.load.ChatLoadResult
import app.config.attachments.Attachment
import base.BaseViewModel
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.repository.Repository
import com.synevik.library.repository.messages.MessagesSender
import com.synevik.library.repository.models.LoadingState
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.socket.TypingUser
import com.synevik.library.repository.socket.SocketRepository
import com.synevik.library.repository.storage.messages.models.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * One chat: its history, what the customer sends (texts and files, through MessagesSender) and
 * what arrives over the socket. A new chat (no id yet) first asks for the pre-chat form when the
 * application has one and the customer is still unknown; the first message then creates the chat.
 */
internal class ChatViewModel(
    context: Context,
    repository: Repository
) : BaseViewModel(context, repository), KoinComponent,
    MessagesSender.MessagesListener, SocketRepository.SocketListener {

    /**
     * Points Koin lookups, including the inject() below, at the SDK's own Koin application instead
     * of the global one.
     */
    override fun getKoin() = SyneVik.koinApp.koin

    private val messagesSender: MessagesSender by inject()

    var chatId: Int? = null
        private set
    private var departmentId: String? = null

    /** Messages to merge into the list: the history, then each sent, pending or received one. */
    val messages = MutableLiveData<List<ChatMessage>>()
    val history = MutableLiveData<LoadingState<Boolean>>()
    val preChatForm = MutableLiveData<Boolean>()
    val errors = MutableLiveData<String>()
    /** Someone typing in the open chat, from the typing socket. */
    val typing = MutableLiveData<TypingUser>()
    val agents get() = repository.agentsList

    /**
     * Registration here is undone in onCleared, so the sender and the socket stop calling a
     * cleared model.
     */
    init {
        messagesSender.addListener(this)
        repository.socketRepository.addListener(this)
    }

    fun open(chatId: Int?) {
        this.chatId = chatId
        repository.subscribeSocket()
        chatId?.let { repository.socketRepository.subscribeTypingInsight(it) }
        if (chatId != null) return loadHistory(chatId)
        // A failed settings load is reported, but the form decision still runs on whatever
        // settings the repository holds.
        launch {
            try {
                repository.loadDorveNoSettings()
            } catch (e: Exception) {
                errors.value = e.localizedMessage
            }
            // A user counts as known only when one exists with a non-blank name or email. With the
            // form enabled, a user with just an email skips it, while no user, or blank fields,
            // shows it.
            val known = repository.user?.let { !it.name.isNullOrBlank() || !it.email.isNullOrBlank() } == true
            preChatForm.value = repository.dorveNoSettings.isEnabled && !known
        }
    }

    private fun loadHistory(chatId: Int) {
        launch {
            history.value = LoadingState.Loading()
            // History is emitted before Loaded, and MessagesSender.loadChat runs after it, so its
            // pending messages follow the history. A failure at any step, even after the history
            // was shown, sets Error.
            try {
                messages.value = repository.getChatMessages(chatId).data
                history.value = LoadingState.Loaded(true)
                messagesSender.loadChat(chatId)
                repository.readChat(chatId, false)
            } catch (e: Exception) {
                history.value = LoadingState.Error(e.localizedMessage)
            }
        }
    }

    fun reload() {
        chatId?.let { loadHistory(it) }
    }

    /** The pre-chat form's customer: stored with the backend, then the chat may start. */
    fun submitUser(user: HCUser, department: String?) {
        departmentId = department
        SyneVik.updateUser(user)
        // Hides the form only; the chat itself is created by the first sendText.
        preChatForm.value = false
    }

    fun submitDepartment(department: String?) {
        departmentId = department
        preChatForm.value = false
    }

    fun sendText(text: String) {
        // Blank text is dropped and the rest is trimmed, so "  hi " sends "hi". unassigned is true
        // only for the message that creates the chat.
        if (text.isBlank()) return
        messagesSender.sendTextMessage(chatId, text.trim(), from = departmentId, unassigned = chatId == null)
    }

    fun sendFile(attachment: Attachment) {
        messagesSender.sendFileMessage(chatId, attachment)
    }

    fun cancelUpload(fileName: String?) = messagesSender.cancelUpload(fileName)

    /** A link's preview: the Open Graph tags of its page. */
    fun loadPreview(url: String, callback: (ChatLoadResult) -> Unit) {
        launch {
            // Any failure, such as a bad URL, a network error or an empty body, gives null, and
            // the callback is then never called.
            val page = withContext(Dispatchers.IO) {
                runCatching { OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body()?.string() } }.getOrNull()
            } ?: return@launch
            // Matches only meta tags written as property then content, in double quotes. A missing
            // tag gives null, and a missing og:url falls back to the requested URL.
            fun tag(name: String) = Regex("<meta property=\"og:$name\" content=\"([^\"]*)\"").find(page)?.groupValues?.get(1)
            callback(ChatLoadResult(tag("url") ?: url, tag("image"), tag("title"), tag("description"), tag("site_name")))
        }
    }

    fun getAgent(agentId: Int?) = getAgentOrSupportTeam(agentId)

    val myself get() = repository.myself

    /**
     * Only the first created chat is adopted as this screen's chat. The customer flag, the last
     * chat id and the socket subscription are updated for every created chat.
     */
    override fun onChatCreated(data: NChatData) {
        if (chatId == null) {
            chatId = data.id
            messagesSender.loadChat(data.id)
            repository.socketRepository.subscribeTypingInsight(data.id)
        }
        repository.setCustomerHaveChats(true)
        repository.saveLastChatId(data.id, false)
        repository.subscribeSocket()
    }

    override fun onMessageSent(message: NMessage?) {
        // A null message is ignored; a sent message goes out as a one-item batch.
        message?.let { launch { messages.value = listOf(ChatMessage(it)) } }
    }

    override fun onMessagesLoaded(data: List<Message>) {
        launch { messages.value = data.map { ChatMessage(it) } }
    }

    override fun onError(messageCode: String) {
        // postValue lets any thread report; codes posted in quick succession may reach observers
        // as only the last one.
        errors.postValue(messageCode)
    }

    /** A message of the open chat is shown, and read at once since the customer sees it. */
    override fun onMessageAdded(message: NMessage) {
        // Drops messages with chat 0, and messages of any chat other than the open one.
        if (message.chat == 0 || message.chat != chatId) return
        launch {
            messages.value = listOf(ChatMessage(message))
            try {
                // The message is already shown when marking it read fails; the failure only goes
                // to errors.
                repository.readChat(message.chat, false)
            } catch (e: Exception) {
                errors.value = e.localizedMessage
            }
        }
    }

    override fun onTypingUser(typingItem: TypingUser) {
        if (typingItem.chatId == chatId) typing.postValue(typingItem)
    }

    override fun onCleared() {
        super.onCleared()
        messagesSender.removeListener(this)
        repository.socketRepository.removeListener(this)
    }
}
