package com.synevik.library.repository.models.socket.new_api

import com.google.gson.annotations.SerializedName

/**
 * Organisation settings pushed over the socket: chat visibility and team online state.
 */
data class SSettings(
    @SerializedName("chatVisible")
    val chatVisible: Boolean = true,
    @SerializedName("teamOnline")
    val teamOnline: Boolean = false
)
