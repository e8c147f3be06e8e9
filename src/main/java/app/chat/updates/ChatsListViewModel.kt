package app.chat.updates

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.chat.model.ChatItem
import app.chat.model.ChatParticipant
import base.BaseViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.LoadingState
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.socket.new_api.SChatChanged
import com.synevik.library.repository.models.socket.new_api.SUnreadChatsCount
import com.synevik.library.repository.models.socket.new_api.SUnreadMessagesCount
import com.synevik.library.repository.models.socket.new_api.onliner.SUserChanged
import com.synevik.library.repository.socket.SocketRepository
import kotlinx.coroutines.launch

internal class ChatsListViewModel(
    context: Context,
    repository: Repository
) : BaseViewModel(context, repository),
    SocketRepository.SocketListener {

    val myself: ChatParticipant = repository.myself
    private var loading = false
    val firstPageState: MutableLiveData<LoadingState<List<ChatItem>>> = MutableLiveData()
    val nextPageState: MutableLiveData<LoadingState<List<ChatItem>>> = MutableLiveData()
    val chatsUpdated = MutableLiveData<Boolean>()

    // Event codes: 0 - message added, 1 - chat created, 2 - chat updated
    val chatItemEvents = MutableLiveData<Pair<Int, ChatItem>>()
    var unreadChatsCount: Int = 0
        private set

    private val onlineStatus = mutableMapOf<Int, Boolean>()

    private var pageParams: ChatsPageParams = ChatsPageParams()
    private val chatList = arrayListOf<ChatItem>()

    private val onlineDebouncer = DebounceHandler(runnable = Runnable {
        postChatsUpdated()
    })


    private val chatsManager = ChatsUpdatesDelegate(object : ChatsUpdatesDelegate.Listener {

        override suspend fun fetchChat(chatId: Int): ChatItem? {
            return chatList.firstOrNull { it.chatId == chatId }
        }

        override fun onChatUpdated(chat: ChatItem) {
            chatItemEvents.postValue(2 to chat)
        }

        override fun onChatCreated(chat: ChatItem) {
            chatItemEvents.postValue(1 to chat)
        }

        override fun onMessageAdded(chat: ChatItem) {
            chatItemEvents.postValue(0 to chat)
            repository.setCustomerHaveChats(true)
            chatList.add(chat)
        }

    })


    init {
        repository.socketRepository.addListener(this)

        repository.agentsList.map {
            it.userId to it.online
        }.also {
            onlineStatus.putAll(it)
        }
    }

    fun getDraftMessages() = repository.draftMessagesLiveData

    fun getSupportTeamName() = repository.getSupportTeamName()

    fun isUserOnline(userId: Int) : Boolean {
        val isOnline = onlineStatus[userId] ?: false
        return isOnline && repository.isOrganizationOnline()
    }

    fun loadPage(page: Int) {
        pageParams.setOffset(page)
        startRequest(pageParams)
    }

    fun reloadChatsIfNeeded() {
        if (!repository.socketRepository.isConnected() && !repository.socketRepository.isFirstInit()) {
            loadFirstPage()
        }
    }

    fun loadFirstPage() {
        if (repository.user == null) {
            firstPageState.postValue(LoadingState.Loaded(emptyList()))
            return
        }

        pageParams.setOffset(0)
        startRequest(pageParams)
    }

    private fun startRequest(params: ChatsPageParams) {
        if (loading) {
            return
        }
        loading = true
        makeChatsRequest(params)
    }

    private fun setChatsState(first: Boolean, state: LoadingState<List<ChatItem>>) {
        if (first) {
            firstPageState.value = state
        } else {
            nextPageState.value = state
        }
    }

    private fun postChatsUpdated() {
        chatsUpdated.postValue(true)
    }

    private fun makeChatsRequest(params: ChatsPageParams) {
        val isFirstPage = params.getOffset() == 0
        launch {
            val method = "chats"
            setChatsState(isFirstPage, LoadingState.Loading(method))
            try {
                val chats = repository.getChatsPage(
                    params.getOffset(),
                    params.getLimit(),
                    params.getUserId(),
                    params.getSearch()
                )

                if (params.getOffset() == 0) {
                    chatList.clear()
                    chatsManager.clearHandledChatIds()
                    unreadChatsCount = chats.count { it.unreadCount > 0 }
                }

                chatsManager.addHandledChatIds(chats.map { it.chatId })

                chatList.addAll(chats)
                setChatsState(isFirstPage, LoadingState.Loaded(chats, method))
            } catch (e: Exception) {
                e.printStackTrace()
                setChatsState(isFirstPage, LoadingState.Error(e.localizedMessage))
            } finally {
                loading = false
            }
        }
    }

    override fun onChatDeleted(data: NChatData) {
        chatsManager.notifyChatUpdated(ChatItem(data))
    }

    override fun onAgentChanged(data: SUserChanged) {
        val online = data.online
        if (onlineStatus[data.id] != online) {
            onlineStatus[data.id] = online ?: false
            onlineDebouncer.scheduleUpdate()
        }
    }


    override fun onChatChanged(data: SChatChanged) {
        val chat = ChatItem(data)
        chatsManager.processChat(chat)
    }

    override fun onChatAdded(data: NChatData) {
        val chat = ChatItem(data)
        chatsManager.processChat(chat)
    }


    override fun onUnreadMessagesCountChanged(data: SUnreadMessagesCount) {
        val item = ChatItem().apply {
            chatId = data.chatId
            markedRead = data.unreadCount == 0
            newMessage = data.unreadCount != 0
            unreadCount = data.unreadCount
        }
        chatsManager.processChat(item)
    }

    override fun onMessageAdded(data: NMessage) {
        val chat = ChatItem(data)
        chatsManager.handleMessage(chat)
    }

    override fun onNavCountersChanged(data: SUnreadChatsCount) {
        unreadChatsCount = data.count
    }

    override fun onCleared() {
        super.onCleared()
        repository.socketRepository.removeListener(this)
    }

    class ChatsPageParams(
        private var limit: Int = 20,
        private var offset: Int = 0,
        private var userId: Int = -1,
        private var search: String? = null,
        orderBy: String = "unread",
        markedInTrash: Boolean = false
    ) {

        fun getUserId(): Int {
            return this.userId
        }

        fun getOffset(): Int {
            return this.offset
        }

        fun setOffset(offset: Int) {
            this.offset = offset
        }

        fun getLimit(): Int {
            return this.limit
        }

        fun getSearch(): String? {
            return this.search
        }

    }

    // Posts the runnable with a 5 s delay once 5 calls have been made
    // or more than 5 s have passed since the first call of the series.
    class DebounceHandler(
        looper: Looper = Looper.getMainLooper(),
        private val runnable: Runnable
    ) : Handler(looper) {

        private var lastCallTime: Long = 0
        private var callCount = 0

        fun scheduleUpdate() {
            removeCallbacks(runnable)

            callCount++

            val currentTime = System.currentTimeMillis()

            val dif: Long = if (lastCallTime == 0L) {
                lastCallTime = currentTime
                0L
            } else {
                currentTime - lastCallTime
            }

            if (callCount >= 5 || dif > 5000) {
                val delay = 5000
                postDelayed(runnable, delay.toLong())

                lastCallTime = 0
                callCount = 0
            }

        }

        companion object
    }

    companion object
}
