package com.synevik.library.repository.models.socket.new_api

import com.google.gson.annotations.SerializedName

/**
 * An edit of one message pushed over the socket; isRead marks a read receipt.
 */
data class MessageSocketEdit(
    @SerializedName("chatId")
    val chatId: Int = 0,
    @SerializedName("messageId")
    val messageId: Int = 0,
    @SerializedName("isRead")
    val isRead: Boolean = false,
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("markdownText")
    val markdownText: String? = null,
    @SerializedName("htmlText")
    val htmlText: String? = null,
    @SerializedName("emailText")
    val emailText: String? = null,
    @SerializedName("edited")
    val edited: Boolean = false
)
