/*
 * Gson-mapped broadcast whose integer type and sendingType take the codes declared in its
 * companion object, and whose JSON key "chat" fills broadcastChat. The default of 0 matches none
 * of those codes.
 */
package com.synevik.library.repository.models.remote.messages

import com.google.gson.annotations.SerializedName

data class NBroadcast(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("type") val type: Int = 0,
        @SerializedName("sendingType") val sendingType: Int = 0,
        @SerializedName("chat") val broadcastChat: Int = 0
) {
    companion object {
        const val TYPE_CHAT = 1
        const val TYPE_EMAIL = 2
        const val TYPE_TRIGGER = 3

        const val SENDING_AUTO = 1
        const val SENDING_MANUAL = 2
    }
}
