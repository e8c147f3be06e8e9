/*
 * Answer of the unread-chats endpoint. A missing key keeps its default, so the count reads as
 * zero.
 */
package com.synevik.library.repository.models.remote.chats.unread

import com.google.gson.annotations.SerializedName

/**
 * Response of the unread-chats endpoint.
 */
data class HUnreadChatsCount(
    @SerializedName("data") val data: Data = Data()
) {
    data class Data(
        @SerializedName("unreadChatsCount") val unreadChatsCount: Int = 0
    )
}
