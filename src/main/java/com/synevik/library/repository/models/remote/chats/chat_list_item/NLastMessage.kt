/*
 * Adds file and techData fields to the message model for a chat's last message in the chat list,
 * read straight from their JSON keys.
 */
package com.synevik.library.repository.models.remote.chats.chat_list_item

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.remote.messages.NFile
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.remote.messages.NTechData

/**
 * A chat's last message as the chat list carries it: a message whose file and tech data are read
 * straight from their keys (the NMessage deserializer is not applied to it).
 */
internal class NLastMessage : NMessage() {
    /**
     * Null when the last message carries no file key.
     */
    @SerializedName("file") val file: NFile? = null
    @SerializedName("techData") val techData: NTechData? = null
}
