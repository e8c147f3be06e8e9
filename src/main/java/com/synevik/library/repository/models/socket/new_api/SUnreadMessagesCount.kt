package com.synevik.library.repository.models.socket.new_api

import com.google.gson.annotations.SerializedName

/**
 * Unread messages of one chat (unreadMessagesCount event).
 */
data class SUnreadMessagesCount(
    @SerializedName("chatId")
    val chatId: Int = 0,
    @SerializedName("unreadCount")
    val unreadCount: Int = 0
)
