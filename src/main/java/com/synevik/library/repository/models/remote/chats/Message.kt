/*
 * Holds one chat message as Gson reads it: its numeric id, a type string and the nested attributes
 * object.
 */
package com.synevik.library.repository.models.remote.chats

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Message {

    @SerializedName("attributes")
    @Expose
    var attributes: MessageAttributes? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("type")
    @Expose
    var type: String? = null


}
