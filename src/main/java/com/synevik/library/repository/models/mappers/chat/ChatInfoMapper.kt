/*
 * Converts one remote chat record into a ChatSnapshot, turning its optional timestamps into
 * numeric times and copying the customer, agent, status and closing details.
 */
package com.synevik.library.repository.models.mappers.chat

import app.chat.message.ChatMessage
import app.chat.model.ChatParticipant
import app.chat.model.ChatSnapshot
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData

internal class ChatInfoMapper {

    suspend fun map(data: NChatData): ChatSnapshot {
        val id = data.id
        // Prefers heardFrom, then lastMessageAt, then 0L. For example, with heardFrom null and
        // lastMessageAt at 500, requestedAt becomes 500.
        val requestedAt = data.heardFrom?.time ?: data.lastMessageAt?.time ?: 0L
        val chatStatus = data.status
        val createdAt = data.createdAt.time
        // Taken from lastMessageAt as well, and 0L when there is no last message.
        val lastReadAt = data.lastMessageAt?.time ?: 0L
        val lastMessage = data.lastMessage?.let { ChatMessage(it) }
        val customer = ChatParticipant(data.customer)
        val closedBy = data.closedBy
        val lastCustomerSubject = data.lastCustomerSubject
        val note = data.notes
        val closedAt = data.closedAt?.time
        val rating = data.rating
        val agent = data.agent
        // A null online flag counts as offline.
        val isOnline = data.customer.online ?: false
        return ChatSnapshot(
            id = id,
            requestedAt = requestedAt,
            chatStatus = chatStatus,
            createdAt = createdAt,
            lastReadAt = lastReadAt,
            lastMessage = lastMessage,
            customer = customer,
            agent = agent,
            closedBy = closedBy,
            lastCustomerSubject = lastCustomerSubject,
            note = note,
            closedAt = closedAt,
            rating = rating,
            isOnline = isOnline
        ).apply {
            // The agents are added into the snapshot's own collection after it is built. A null
            // list leaves that collection as the constructor set it.
            data.communicatedAgents?.let { this.communicatedAgents.addAll(it) }
        }
    }
}
