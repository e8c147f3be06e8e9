package com.synevik.library.repository.models.socket.new_api

import com.google.gson.annotations.SerializedName

/**
 * Number of chats with unread messages (navCounters event).
 */
data class SUnreadChatsCount(
    @SerializedName("count")
    val count: Int = 0
)
