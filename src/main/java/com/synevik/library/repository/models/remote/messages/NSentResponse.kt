/*
 * Wraps one sent message under data, which outside code can only read.
 */
package com.synevik.library.repository.models.remote.messages

import com.google.gson.annotations.SerializedName

internal class NSentResponse {

    @SerializedName("data") var data: NMessage? = null
        private set

}
