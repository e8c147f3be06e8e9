/*
 * Wraps one chat's details, read from the JSON key data.
 */
package com.synevik.library.repository.models.remote.chats

import com.google.gson.annotations.SerializedName

data class Chat(
    @SerializedName("data")
    var data: ChatInfoData?
)
