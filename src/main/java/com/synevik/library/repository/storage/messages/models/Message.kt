/*
 * Chat message model serialised with Gson, together with builders for the message and its file
 * attachment. MessageBuilder collects values through chained with* calls. build() then hands them
 * to a private constructor, which derives the markdown, email and HTML text and a formatted time
 * and copies the local-only fields. FileAttachmentBuilder works the same way but returns null when
 * no file field is set. The nested Department and FileAttachment classes give the JSON shape of
 * those parts.
 */
package com.synevik.library.repository.storage.messages.models

import app.config.attachments.Attachment
import app.synevik.extensions.formatTimestampWithFraction
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.UUID

class Message(
    @SerializedName("text")
    var text: String? = null,

    @SerializedName("markdownText")
    var markdownText: String? = null,

    @SerializedName("emailText")
    var emailText: String? = null,

    @SerializedName("htmlText")
    var htmlText: String? = null,

    @SerializedName("subject")
    var subject: String? = null,

    @SerializedName("type")
    var type: String = "",

    @SerializedName("from")
    var from: String = FROM_AGENT,

    @SerializedName("time")
    var time: String = "",

    @SerializedName("file")
    var file: FileAttachment? = null,

    @SerializedName("department")
    var department: Department? = null,

    @SerializedName("attachments")
    var knowledgeBase: KbOutModel? = null
) {

    @Expose(deserialize = false, serialize = false)
    var timestamp: Long = 0

    @Expose(deserialize = false, serialize = false)
    var position: Int = -1

    @Expose(deserialize = false, serialize = false)
    var localId: Int = -1

    @Expose(deserialize = false, serialize = false)
    var serverId: Int? = null

    @Expose(deserialize = false, serialize = false)
    var sessionId: Int? = null

    @Expose(deserialize = false, serialize = false)
    var internalOnly = false

    @Expose(deserialize = false, serialize = false)
    var unassigned = false

    /**
     * Each constructed Message gets a fresh random UUID string, and MessageModel carries it over
     * as its cid.
     */
    @SerializedName("cid")
    var cid: String = UUID.randomUUID().toString()

    fun hasServerId(): Boolean {
        // A null serverId counts as -1, so only zero or positive ids pass. For example, null gives
        // false and 0 gives true.
        return (serverId ?: -1) >= 0
    }

    fun isEmail(): Boolean {
        return type == "email"
    }

    fun hasFileName(): Boolean {
        // True when either the CDN name or the original filename has non-blank text. A null file
        // gives false.
        return file?.cdnName.isNullOrBlank().not()
                || file?.originalFilename.isNullOrBlank().not()
    }

    /**
     * markdownText always copies the plain text. emailText and htmlText copy it only when a
     * subject is set, which is what withSubject uses to mark an email. time is the builder's
     * timestamp formatted with a fraction.
     */
    private constructor(builder: MessageBuilder, serverId: Int?) : this(
        text = builder.text,
        markdownText = builder.text,
        emailText = builder.text.takeIf { builder.subject != null },
        htmlText = builder.text.takeIf { builder.subject != null },
        subject = builder.subject,
        type = builder.type,
        from = builder.from,
        department = builder.department,
        knowledgeBase = builder.knowledgeBase,
        file = builder.file,
        time = builder.timestamp.formatTimestampWithFraction()
    ) {
        // The primary constructor does not take these local-only values, so they are set after it
        // runs.
        this.localId = builder.localId
        this.unassigned = builder.unassigned
        this.timestamp = builder.timestamp
        this.serverId = serverId
        this.position = builder.position
        this.sessionId = builder.sessionId
        this.internalOnly = builder.internalOnly
    }

    /**
     * Setters are private, so values enter only through the chained with* calls. withPrivacy
     * always sets type, but withKnowledgeBase and withSubject set it only for a non-null argument,
     * so the last such call wins. For example, withSubject("Hi") followed by withPrivacy(false)
     * gives type "message".
     */
    internal class MessageBuilder {

        var text: String? = null
            private set

        var serverId: Int? = null
            private set

        var subject: String? = null
            private set

        var file: FileAttachment? = null
            private set

        var knowledgeBase: KbOutModel? = null
            private set

        var position = -1
            private set

        var localId = -1
            private set

        var sessionId: Int? = null
            private set

        var unassigned = false
            private set

        var from: String = FROM_AGENT
            private set

        var timestamp: Long = 0
            private set

        var type = "message"
            private set

        var internalOnly: Boolean = false
            private set

        var department: Department? = null
            private set

        fun withServerId(serverId: Int?): MessageBuilder {
            this.serverId = serverId
            return this
        }

        fun withLocalId(localId: Int?): MessageBuilder {
            // A null or negative id marks the message unassigned and leaves localId unchanged,
            // which is -1 on a fresh builder. For example, null sets unassigned to true, and 5
            // sets localId to 5.
            this.unassigned = (localId ?: -1) < 0
            if (!unassigned && localId != null) {
                this.localId = localId
            }
            return this
        }

        fun withText(text: String?): MessageBuilder {
            this.text = text
            return this
        }

        fun withKnowledgeBase(knowledgeBase: KbOutModel?): MessageBuilder {
            this.knowledgeBase = knowledgeBase
            if (knowledgeBase != null) {
                this.type = "knowledgeBase"
            }
            return this
        }

        fun withFile(file: FileAttachment?): MessageBuilder {
            this.file = file
            return this
        }

        fun withSessionId(sessionId: Int?): MessageBuilder {
            this.sessionId = sessionId
            return this
        }

        fun withTimestamp(timestamp: Long?): MessageBuilder {
            // A null timestamp becomes 0, and build still formats that 0 into the time string.
            this.timestamp = timestamp ?: 0
            return this
        }

        fun withDepartment(departmentId: Int?, isOnline: Boolean): MessageBuilder {
            // With no department id there is no department. Otherwise the online flag picks the
            // type string.
            this.department = departmentId?.let {
                Department(departmentId, if (isOnline) Department.TYPE_ONLINE else Department.TYPE_OFFLINE)
            }
            return this
        }

        fun withFrom(from: String?): MessageBuilder {
            // A null sender falls back to the agent.
            this.from = from ?: FROM_AGENT
            return this
        }

        fun withInternalOnly(internalOnly: Boolean): MessageBuilder {
            this.internalOnly = internalOnly
            return this
        }

        fun withPrivacy(isPrivate: Boolean): MessageBuilder {
            this.type = if (isPrivate) Message.TYPE_PRIVATE else "message"
            return this
        }

        fun withSubject(subject: String?): MessageBuilder {
            this.subject = subject
            if (subject != null) {
                this.type = "email"
            }
            return this
        }

        fun build(): Message {
            val message = Message(this, this.serverId)
            // A file's original filename replaces the text, so text and markdownText can differ
            // afterwards. For example, text "hello" with a file named "a.png" gives text "a.png"
            // but markdownText "hello".
            message.text = if (this.file?.originalFilename != null) {
                file?.originalFilename
            } else {
                message.text
            }

            return message
        }

        fun withPosition(position: Int): MessageBuilder {
            this.position = position
            return this
        }
    }

    /**
     * Serialised department reference holding an id and an online or offline type. Both fields are
     * private and are set only through the constructor.
     */
    class Department(
        @SerializedName("id")
        private val id: Int,
        @SerializedName("type")
        private val type: String
    ) {
        companion object {
            const val TYPE_ONLINE = "online"
            const val TYPE_OFFLINE = "offline"
        }
    }

    /**
     * The JSON names are snake_case. uploadStatus is not a constructor parameter and is set only
     * through FileAttachmentBuilder.
     */
    class FileAttachment internal constructor(
        @SerializedName("cdn_name")
        val cdnName: String? = null,

        @SerializedName("extension")
        val extension: String? = null,

        @SerializedName("original_filename")
        val originalFilename: String? = null,

        @SerializedName("size")
        val size: Long? = null,

        @SerializedName("resource_type")
        val resourceType: String? = null
    ) {
        var uploadStatus: Attachment? = null
            private set

        companion object;

        private constructor(builder: FileAttachmentBuilder) : this(
            builder.cdnName,
            builder.extension,
            builder.originalFilename,
            builder.size,
            builder.resourceType
        ) {
            this.uploadStatus = builder.uploadStatus
        }

        /**
         * Builder should have at least one parameter
         */
        class FileAttachmentBuilder {

            var uploadStatus: Attachment? = null
                private set

            var size: Long? = null
                private set

            var cdnName: String? = null
                private set

            var extension: String? = null
                private set

            var originalFilename: String? = null
                private set

            var resourceType: String? = null
                private set

            /**
             * Each with* call uses apply, so it returns this same builder.
             */
            fun withUploadStatus(status: Attachment?) = apply {
                this.uploadStatus = status
            }

            fun withSize(size: Long?) = apply {
                this.size = size
            }

            fun withCdnName(cdnName: String?) = apply {
                this.cdnName = cdnName
            }

            fun withResourceType(resourceType: String?) = apply {
                this.resourceType = resourceType
            }

            fun withOriginalFilename(originalFilename: String?) = apply {
                this.originalFilename = originalFilename
            }

            fun withExtension(extension: String?) = apply {
                this.extension = extension
            }

            /**
             * Returns null when every file field is null. uploadStatus alone does not count, so a
             * builder given only withUploadStatus still yields null.
             */
            fun build() = if (
                cdnName != null || extension != null || originalFilename != null || size != null || resourceType != null
            ) FileAttachment(this) else null
        }
    }

    /**
     * FROM_AGENT is the default sender, and TYPE_PRIVATE is the type that withPrivacy(true) sets.
     */
    companion object {
        const val FROM_AGENT = "agent"
        const val TYPE_PRIVATE = "private"
    }
}
