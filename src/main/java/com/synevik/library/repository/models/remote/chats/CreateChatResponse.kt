/*
 * Reads the chat details from the data key of a create-chat reply.
 */
package com.synevik.library.repository.models.remote.chats

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateChatResponse {

    @SerializedName("data")
    @Expose
    var data: ChatInfoData? = null


}
