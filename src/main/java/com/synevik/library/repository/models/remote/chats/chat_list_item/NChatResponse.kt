package com.synevik.library.repository.models.remote.chats.chat_list_item

import com.google.gson.annotations.SerializedName

/**
 * Response of the single-chat endpoints.
 */
internal data class NChatResponse(
    @SerializedName("data") val data: NChatData = NChatData()
)
