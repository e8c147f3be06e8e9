/*
 * Wraps the message list under the response's data key, defaulting to empty.
 */
package com.synevik.library.repository.models.remote.messages

import com.google.gson.annotations.SerializedName

internal data class NMessagesResponse(
    @SerializedName("data") val data: List<NMessage> = emptyList()
)
