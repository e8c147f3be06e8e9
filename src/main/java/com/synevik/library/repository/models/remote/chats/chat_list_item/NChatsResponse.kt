package com.synevik.library.repository.models.remote.chats.chat_list_item

import com.google.gson.annotations.SerializedName

/**
 * Response of the chats list endpoint.
 */
internal data class NChatsResponse(
    @SerializedName("data") val data: List<NChatData> = emptyList()
)
