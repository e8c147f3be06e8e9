/*
 * Serialisable draft holding a message's server id and text fields, built from a Message. Its
 * fields are private, so it is only written out. The secondary constructor leaves emailText null.
 */
package com.synevik.library.repository.storage.messages.models

import com.google.gson.annotations.SerializedName

internal class MessageDraft(
    @SerializedName("id")
    private val id: Int? = null,

    @SerializedName("text")
    private val text: String? = null,

    @SerializedName("markdownText")
    private val markdownText: String? = null,

    @SerializedName("emailText")
    private val emailText: String? = null,

    @SerializedName("htmlText")
    private val htmlText: String? = null
) {
    constructor(message: Message) : this(
        message.serverId,
        message.text,
        message.markdownText,
        null,
        message.markdownText
    )
}
