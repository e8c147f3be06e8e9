package com.synevik.library.repository.models.socket

import com.google.gson.annotations.SerializedName

/**
 * A user typing in a chat, as the typing socket reports it.
 */
open class TypingUser(
    @SerializedName("chatId")
    var chatId: Int = 0,
    @SerializedName("userId")
    var userId: Int = 0,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("typing")
    var isTyping: Boolean = false
)
