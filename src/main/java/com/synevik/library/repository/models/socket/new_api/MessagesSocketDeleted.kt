package com.synevik.library.repository.models.socket.new_api

import com.google.gson.annotations.SerializedName

/**
 * Messages deleted from one chat, pushed over the socket.
 */
data class MessagesSocketDeleted(
    @SerializedName("chatId")
    val chatId: Int = 0,
    @SerializedName("ids")
    val ids: List<Int> = emptyList()
)
