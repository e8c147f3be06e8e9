/*
 * Holds the content and details of one chat message as Gson reads it: the text in plain, HTML and
 * markdown forms, who sent it, its timing and flags, and loosely typed lists. Every field is
 * nullable and starts as null, so any key missing from the JSON leaves its field null.
 */
package com.synevik.library.repository.models.remote.chats

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MessageAttributes {

    @SerializedName("text")
    @Expose
    var text: String? = null

    @SerializedName("html_text")
    @Expose
    var htmlText: String? = null

    @SerializedName("markdown_text")
    @Expose
    var markdownText: String? = null

    @SerializedName("avatar")
    @Expose
    var avatar: String? = null

    /**
     * The elements are typed Any?, so Gson fills them with its default maps, lists, strings,
     * doubles or booleans.
     */
    @SerializedName("attachments")
    @Expose
    var attachments: List<Any?>? = null

    /**
     * The time stays as the raw string, and no date parsing happens here.
     */
    @SerializedName("time")
    @Expose
    var time: String? = null

    @SerializedName("from")
    @Expose
    var from: String? = null

    @SerializedName("read")
    @Expose
    var read: Boolean? = null

    /**
     * This is typed Any?, so callers must check its runtime type before they use it.
     */
    @SerializedName("updated")
    @Expose
    var updated: Any? = null

    @SerializedName("conversation_id")
    @Expose
    var conversationId: Int? = null

    @SerializedName("agent_id")
    @Expose
    var agentId: Int? = null

    @SerializedName("sending_type")
    @Expose
    var sendingType: Boolean? = null

    @SerializedName("broadcast")
    @Expose
    var broadcast: Any? = null

    @SerializedName("customer_notified")
    @Expose
    var customerNotified: Boolean? = null

    @SerializedName("metadata")
    @Expose
    var metadata: List<Any?>? = null

    @SerializedName("notify_by_email")
    @Expose
    var notifyByEmail: Boolean? = null

    @SerializedName("is_private")
    @Expose
    var isPrivate: Boolean? = null

    @SerializedName("subject")
    @Expose
    var subject: String? = null

    @SerializedName("file")
    @Expose
    var file: List<Any?>? = null

    @SerializedName("author_name")
    @Expose
    var authorName: String? = null


}
