package com.synevik.library.repository.models.socket

import com.google.gson.annotations.SerializedName

/**
 * The typing event as the typing socket sends it: the user who is typing.
 */
class SocketTyping(
    @SerializedName("user")
    val user: TypingUser? = null
)
