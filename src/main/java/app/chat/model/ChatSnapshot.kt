/*
 * Bundles a chat id with its customer participant, assigned agent id, the customer's online flag
 * and the ids of the agents involved. Of these, chatId stays mutable within the module, while the
 * other kept values are read-only.
 */
package app.chat.model

import app.chat.message.ChatMessage

internal class ChatSnapshot(
    id: Int = 0,

    createdAt: Long = 0L,

    internal var chatId: Int = 0,

    updatedAt: Long = 0L,

    lastActivityAt: Long = 0L,

    lastMessage: ChatMessage? = null,

    val customer: ChatParticipant = ChatParticipant(),

    unreadCount: Int? = null,

    private val cachedData: Any? = Any(),

    private val lastPayload: Any? = Any(),

    private val tag: Any? = Any(),

    closedAt: Long? = null,

    val agentId: Int? = null,

    val customerOnline: Boolean = false,

    val communicatedAgents: Set<Int> = mutableSetOf()

)
