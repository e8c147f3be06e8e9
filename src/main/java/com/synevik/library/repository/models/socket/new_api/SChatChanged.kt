package com.synevik.library.repository.models.socket.new_api

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.time.TimeData

/**
 * A change of one chat (status, assignee, unread count) pushed over the socket.
 */
data class SChatChanged(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("assignee")
    val assignee: Int? = null,
    @SerializedName("unreadCount")
    val unreadCount: Int? = null,
    @SerializedName("lastMessageAt")
    val lastMessageAt: TimeData = TimeData()
)
