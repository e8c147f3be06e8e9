/*
 * Gives a chat's id, blocked flag and type, and any of these can be null.
 */
package com.synevik.library.repository.models.remote.chats

import com.google.gson.annotations.SerializedName

data class ChatInfoData(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("is_blocked")
    var isBlocked: Boolean?,
    @SerializedName("type")
    var type: String?
)
