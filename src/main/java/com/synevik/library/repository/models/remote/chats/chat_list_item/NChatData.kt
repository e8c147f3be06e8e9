package com.synevik.library.repository.models.remote.chats.chat_list_item

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.time.TimeData

/**
 * One chat as the chat endpoints and the chat socket events carry it.
 */
internal data class NChatData(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("broadcastChatId") val broadcastChatId: Int? = null,
    @SerializedName("status") val status: Int = 0,
    @SerializedName("createdAt") val createdAt: TimeData = TimeData(),
    @SerializedName("lastMessageAt") val lastMessageAt: TimeData? = null,
    @SerializedName("heardFrom") val heardFrom: TimeData? = null,
    @SerializedName("closedAt") val closedAt: TimeData? = null,
    @SerializedName("closedBy") val closedBy: Int? = null,
    @SerializedName("customer") val customer: NCustomer = NCustomer(),
    @SerializedName("lastMessage") val lastMessage: NLastMessage? = null,
    @SerializedName("lastCustomerSubject") val lastCustomerSubject: String? = null,
    @SerializedName("notes") val notes: String? = null,
    @SerializedName("rating") val rating: Int? = null,
    @SerializedName("agent") val agent: Int? = null,
    @SerializedName("lastCommunicatedAgentId") val lastCommunicatedAgentId: Int? = null,
    @SerializedName("communicatedAgents") val communicatedAgents: List<Int>? = null,
    @SerializedName("unreadCount") val unreadCount: Int = 0,
    @SerializedName("isBroadcastChat") val isBroadcastChat: Boolean = false
)
