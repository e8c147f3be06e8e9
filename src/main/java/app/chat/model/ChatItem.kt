package app.chat.model

import app.chat.message.ChatMessage
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.socket.new_api.SChatChanged

internal class ChatItem() {

    companion object;

    constructor(chat: ChatItem) : this() {
        chatId = chat.chatId
        lastActivityAt = chat.lastActivityAt
        customer = chat.customer
        customerOnline = chat.customerOnline
        customerId = chat.customerId
        closed = chat.closed
        lastMessage = chat.lastMessage
        agentId = chat.agentId
        unreadCount = chat.unreadCount
        broadcast = chat.broadcast
        communicatedAgents.clear()
        communicatedAgents.addAll(chat.communicatedAgents)
    }

    constructor(
        chat: NChatData,
        broadcastName: String? = null
    ) : this() {
        // A zero id means the chat is a broadcast; the broadcast id is used when present,
        // otherwise zero is kept.
        chatId = if (chat.id == 0) chat.broadcastChatId ?: chat.id else chat.id
        agentId = chat.lastCommunicatedAgentId
        // Activity time falls back from the last message time to the heard-from time, then to the
        // creation time.
        lastActivityAt = chat.lastMessageAt?.time ?: chat.heardFrom?.time ?: chat.createdAt.time
        customer = ChatParticipant(chat.customer)
        lastMessage = chat.lastMessage?.let { ChatMessage(it) }
        customerOnline = chat.customer.online ?: false
        unreadCount = chat.unreadCount ?: 0
        // status 5 marks a closed chat
        closed = chat.status == 5
        broadcast = chat.isBroadcastChat
        chat.communicatedAgents?.let { communicatedAgents.addAll(it) }
        title = broadcastName
    }

    constructor(message: NMessage) : this() {
        chatId = if (message.chat == 0) message.broadcastChat else message.chat
        lastMessage = ChatMessage(message)
        lastActivityAt = message.createdAt.time
        message.agent?.let { communicatedAgents.add(it) }
    }

    constructor(chat: SChatChanged) : this() {
        chatId = chat.id
        lastActivityAt = chat.lastMessageAt.time
        // The closed flag and customerId both come from e(), and are only touched when e() is
        // non-null, so a missing value leaves them unchanged.
        if (chat.status != null) {
            closed = chat.status == 5
            customerId = chat.status
        }
        // agentId is still null in a fresh instance, so this branch never runs here; only a
        // non-null c() sets agentId.
        if (agentId != null) {
            agentId = chat.assignee
        }
        chat.assignee?.let { agentId = it }
    }

    /**
     * Copies the fields that chat carries into this item and returns this. A zero activity time or
     * a negative unread count in chat counts as unknown and is ignored.
     */
    fun merge(chat: ChatItem): ChatItem {
        if (chat.customerId != null) {
            customerId = chat.customerId!!
            closed = chat.closed
        }
        // The agent set is replaced with chat's set, not unioned, so an empty set in chat empties
        // this one.
        communicatedAgents.clear()
        communicatedAgents.addAll(chat.communicatedAgents)
        chat.agentId?.apply { agentId = this }

        if (chat.lastActivityAt > 0) {
            lastActivityAt = chat.lastActivityAt
        }
        if (chat.unreadCount >= 0) {
            unreadCount = chat.unreadCount
        }
        // A read mark wins over any unread count copied above.
        if (chat.markedRead) {
            unreadCount = 0
        }
        // A new message only lifts the count from zero to one; a count that is already positive is
        // left as it is.
        if (chat.newMessage && unreadCount == 0) {
            unreadCount++
        }

        chat.lastMessage?.also {
            lastMessage = ChatMessage(it)
        }
        return this
    }

    internal var chatId: Int = 0

    internal var customer: ChatParticipant? = null
        private set

    internal var customerId: Int? = null
    internal var agentId: Int? = null
    internal var lastActivityAt: Long = 0

    internal var lastMessage: ChatMessage? = null

    internal var customerOnline: Boolean = false
    /**
     * -1 means the unread count is unknown, which merge skips.
     */
    internal var unreadCount = -1
    internal var closed: Boolean = false
    internal var newMessage: Boolean = false
    internal var markedRead: Boolean = false
    internal var broadcast: Boolean = false
        private set
    var title: String? = null

    val communicatedAgents = mutableSetOf<Int>()

    override fun equals(other: Any?): Boolean {
        // Equality leaves out chatId and closed, and no matching hashCode is defined.
        return other is ChatItem &&
                customer == other.customer &&
                unreadCount == other.unreadCount &&
                customerOnline == other.customerOnline &&
                lastMessage == other.lastMessage &&
                customerId == other.agentId &&
                lastActivityAt == other.lastActivityAt
    }
}
