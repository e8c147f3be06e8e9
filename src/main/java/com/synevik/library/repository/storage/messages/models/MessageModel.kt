/*
 * Outgoing, Gson-serialised form of a Message. The secondary constructor copies the text fields,
 * subject, type, sender and cid, and sends time under the name createdAt. It converts the file and
 * the knowledge-base article into nested FileModel and Article objects. Local-only Message fields
 * such as localId, serverId or position are not carried over. All fields are private, so instances
 * are built and serialised rather than read.
 */
package com.synevik.library.repository.storage.messages.models

import com.google.gson.annotations.SerializedName

internal class MessageModel(
    @SerializedName("text")
    private val text: String? = null,
    @SerializedName("markdownText")
    private val markdownText: String? = null,
    @SerializedName("emailText")
    private val emailText: String? = null,
    @SerializedName("htmlText")
    private val htmlText: String? = null,
    @SerializedName("subject")
    private val subject: String? = null,
    @SerializedName("type")
    private val type: String = "",
    @SerializedName("from")
    private val from: String = Message.FROM_AGENT,
    @SerializedName("createdAt")
    private val createdAt: String = "",
    @SerializedName("file")
    private val file: FileModel? = null,
    @SerializedName("attachments")
    private val attachments: Article? = null,
    @SerializedName("cid")
    private val cid: String = "",
) {

    /**
     * A null file or knowledgeBase stays null; otherwise each one is converted by its nested
     * class.
     */
    constructor(message: Message) : this(
        message.text,
        message.markdownText,
        message.emailText,
        message.htmlText,
        message.subject,
        message.type,
        message.from,
        message.time,
        message.file?.let(::FileModel),
        message.knowledgeBase?.let { Article(it) },
        message.cid
    )

    /**
     * Uses the same snake_case JSON names as FileAttachment but leaves out uploadStatus.
     */
    internal class FileModel(
        @SerializedName("cdn_name")
        private val cdnName: String? = null,

        @SerializedName("extension")
        private val extension: String? = null,

        @SerializedName("original_filename")
        private val originalFilename: String? = null,

        @SerializedName("size")
        private val size: Long? = null,

        @SerializedName("resource_type")
        private val resourceType: String? = null,
    ) {
        constructor(file: Message.FileAttachment) : this(
            file.cdnName,
            file.extension,
            file.originalFilename,
            file.size,
            file.resourceType
        )
    }

    /**
     * Holds the same id, preview and title as KbOutModel, sent under the "attachments" key.
     */
    internal data class Article(
        @SerializedName("id")
        val id: Int = 0,

        @SerializedName("preview")
        val preview: String = "",

        @SerializedName("title")
        val title: String = ""
    ) {
        constructor(article: KbOutModel) : this(
            id = article.id,
            preview = article.preview,
            title = article.title
        )
    }
}
