/*
 * Models one chat message for display, built from a server message, a socket edit, a chat-list
 * last message, a locally stored outgoing message, or a copy of another ChatMessage. Each
 * source-specific constructor fills fields, then uses parseContents to split text into content
 * parts, MessageClassifier.Builder to choose the MessageType, and setFileInfo to derive file
 * details and a preview URL. The server constructor also calls applyBadge. Socket edits yield
 * partial messages carrying only id, status and text, and the copy constructor and mergedWith lay
 * such updates over a full message.
 */
package app.chat.message

import app.config.attachments.Attachment
import app.synevik.extensions.formatFileSize
import app.synevik.extensions.formatTime
import app.image.url.extractUuid
import app.image.url.resolveImageUrl
import chat.message.MediaLinks
import chat.message.MessageClassifier
import com.synevik.library.repository.storage.messages.models.Message
import com.synevik.library.repository.models.remote.chats.chat_list_item.NLastMessage
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.remote.messages.NTechData
import com.synevik.library.repository.models.socket.new_api.MessageSocketEdit
import util.matchesBlockedTerm
import java.util.Locale
import java.util.UUID

class ChatMessage {
    var chatId: String = ""
        private set
    var source: MessageType = MessageType.NONE
        private set
    var role: SenderRole = SenderRole.NONE
        private set
    var scope = MessagePosition.SINGLE
        
    var text: String? = null
    private var emailMessage = false
        
    private var subject: String? = null
    var createdAt: Long = 0L
        private set
    var createdAtText: String? = null
        private set
    var read = false
    private var emojiOnly = false
    var techInfo: TechInfo? = null
    var fromOutbound: Boolean = false
    var agentId: Int? = null
        private set
    var messageId: Int = 0
    var edited = false
    var hiddenFromCustomers = false
        private set
    var attachment: AttachmentInfo? = null
        private set
    var isPartial: Boolean = false
    var isFlagged: Boolean = false
    var contents: List<MessageContent>? = null
    var senderKey: String? = null
    var file: FileInfo? = null
        private set
    var attachedFile: Attachment? = null
        private set
    var local: Boolean = false
    
    var previewUrl: String? = null
        private set
        
    var badge: MessageBadge? = null
        private set
    var meta: MessageMeta? = null

    val isAgent: Boolean
        get() = role == SenderRole.AGENT
    val isCustomer: Boolean
        get() = role == SenderRole.CUSTOMER
    val hasFile: Boolean
        get() = file != null
    /**
     * True if any one of the three checks holds, so a message whose role is CUSTOMER still counts
     * as tech when senderKey is "tech" or its source is SYSTEM.
     */
    val isTech: Boolean
        get() = role == SenderRole.TECH
                || senderKey == "tech"
                || source == MessageType.SYSTEM
    constructor() {}

    /**
     * Starts from a copy of this message, so its chatId, role, source and timestamps survive, then
     * takes the other message's id, status flags, text, senderKey and techInfo. Contents are
     * replaced only when the other has a non-empty list, so an edit without extracted parts keeps
     * the old ones. Text and techInfo are taken even when the other's are null.
     */
    fun mergedWith(other: ChatMessage): ChatMessage {
        val result = ChatMessage(this)
        result.messageId = other.messageId
        result.read = other.read
        result.edited = other.edited
        result.isFlagged = other.isFlagged
        if (other.contents?.isNotEmpty() == true) result.contents = other.contents
        result.text = other.text
        result.senderKey = other.senderKey
        result.techInfo = other.techInfo
        return result
    }

    /**
     * Not compared: createdAt, edited, subject, badge, previewUrl, attachment, meta, local,
     * fromOutbound and isPartial. FileInfo and TechInfo do not override equals, so file and
     * techInfo match only when both refer to the same object.
     */
    override fun equals(other: Any?): Boolean {
        return other is ChatMessage &&
                chatId == other.chatId && agentId == other.agentId && file == other.file &&
                techInfo == other.techInfo && emojiOnly == other.emojiOnly &&
                hiddenFromCustomers == other.hiddenFromCustomers && read == other.read &&
                isTech == other.isTech && contents == other.contents &&
                scope == other.scope && isFlagged == other.isFlagged &&
                text == other.text && isCustomer == other.isCustomer &&
                isAgent == other.isAgent && agentId == other.agentId &&
                senderKey == other.senderKey && source == other.source &&
                messageId == other.messageId
    }

    override fun hashCode(): Int {
        // Uses only fields that equals also compares, so equal messages hash alike. Example: id
        // 10, agentId 3 and unread gives 10 + 3 + 1 = 14.
        return messageId + (agentId ?: 0) + (if (!read) 1 else 0)
    }

    /**
     * A message with id 0, such as a local outgoing one, can only match by chatId. A blank chatId
     * matches nothing, so two blank-id, zero-id messages are never the same.
     */
    fun isSameAs(other: ChatMessage): Boolean {
        return (messageId != 0 && messageId == other.messageId) ||
                (chatId.isNotBlank() && chatId == other.chatId)
    }

    /**
     * Text is always overwritten, but contents change only when links are found. Otherwise earlier
     * contents, or null on a new object, stay.
     */
    private fun parseContents(text: String?, role: String) {
        this.text = text
        val links = MediaLinks.extractLinks(text, role)
        if (!links.isNullOrEmpty()) {
            this.contents = links
        }
    }

    /**
     * Precedence is set by order. A private message gets PRIVATE and returns at once. A broadcast
     * takes the first of trigger, targeted, manual chat or manual email. Resent-if-unseen then
     * overwrites that, and email reply overwrites everything. Example: a broadcast trigger that is
     * also an email message ends as SENT_BY_EMAIL_REPLY. If no flag is set, badge is left
     * unchanged.
     */
    private fun applyBadge(
        id: Int?, priv: Boolean, broadcast: Boolean,
        trigger: Boolean, targeted: Boolean,
        manualChat: Boolean, manualEmail: Boolean,
        resentIfUnseen: Boolean,
        emailMessage: Boolean
    ) {
        if (priv) {
            badge = MessageBadge(id, MessageBadge.BadgeType.PRIVATE)
            return
        }

        if (broadcast) {
            if (trigger) {
                badge = MessageBadge(id, MessageBadge.BadgeType.PROACTIVE)
            } else if (targeted) {
                badge = MessageBadge(id, MessageBadge.BadgeType.TARGETED)
            } else if (manualChat) {
                badge = MessageBadge(id, MessageBadge.BadgeType.MANUAL_CHAT)
            } else if (manualEmail) {
                badge = MessageBadge(id, MessageBadge.BadgeType.MANUAL_EMAIL)
            }
        }

        if (resentIfUnseen) {
            badge = MessageBadge(id, MessageBadge.BadgeType.UNSEEN_RESENT)
        }

        if (emailMessage) {
            badge = MessageBadge(id, MessageBadge.BadgeType.SENT_BY_EMAIL_REPLY)
        }
    }

    /**
     * A file counts only when it has a name or cdnName plus a resourceType. A non-image file gets
     * a CDN preview and returns early. A preload attachment is stored without a preview. Otherwise
     * the preview comes from the SVG rule, the CDN name or an image URL found in the text.
     * Example: name "photo.png", cdnName "abc", resourceType "image/png" gives type IMAGE and
     * previewUrl resolveImageUrl(2, "abc").
     */
    private fun setFileInfo(
        text: String?, name: String?,
        cdnName: String?, resourceType: String?,
        extension: String?, size: Long?,
        preloadFile: Attachment? = null
    ) {
        val fileAttached = (name != null || cdnName != null) && resourceType != null

        this.file = if (fileAttached) {
            FileInfo(
                name ?: cdnName,
                preloadFile?.extension ?: extension,
                size, preloadFile, resourceType
            )
        } else null

        if (file != null && file!!.type != null && file!!.type != FileInfo.FileType.IMAGE) {
            if (fileAttached && cdnName != null) {
                this.previewUrl = resolveImageUrl(2, cdnName)
            }
            return
        }

        if (preloadFile != null) {
            this.attachedFile = preloadFile
            return
        }

        this.previewUrl = when {
            text?.endsWith(".svg") == true -> {
                // Without a file name, the SVG text itself becomes the preview URL.
                if (name != null) resolveImageUrl(4, cdnName, name) else text
            }
            fileAttached && cdnName != null -> resolveImageUrl(2, cdnName)
            else -> MessageClassifier.Builder.findImageUrl(text)
        }
    }

    internal constructor(message: NMessage) : this() {
        chatId = message.cid ?: ""
        createdAt = message.createdAt.time

        agentId = message.agent
        hiddenFromCustomers = !message.accessibleByCustomers
        messageId = message.id
        subject = message.subject
        // The local role string becomes "tech" for tech messages and feeds content parsing and
        // classification. The role field set below uses message.from unchanged.
        val role = if (message.isTechMessage()) "tech" else message.from
        val file = message.fileData

        // Must run before the builder, which reads how many content parts were found. It also sets
        // this.text, which setFileInfo reads below.
        parseContents(message.markdownText?:message.text?:message.htmlText?:message.emailText?:"", role)
        // Classification looks only at markdown or plain text, while content parsing falls back
        // further to HTML, email text, then empty.
        val builder = MessageClassifier.Builder((message.markdownText ?: message.text)?.trim())
        builder.setForced(file?.cdnName?.isNotBlank())
        // Keeps the MIME subtype, so "image/png" becomes "png", while a value without a slash
        // passes whole.
        builder.setMimeType(file?.resourceType?.let { it.substringAfter("/", it) })
        builder.setRole(role)
        builder.setTextWithParts(contents != null && contents!!.size > 1)
        builder.setLinked(message.isKnowledgeBaseMessage())
        source = builder.build()

        setFileInfo(
            text, file?.originalFilename, file?.cdnName,
            file?.resourceType, file?.fileExtension,
            file?.size, null
        )

        this.role = SenderRole.fromRole(message.from)
        techInfo = message.techDataInfo?.let { TechInfo(it) }
        emojiOnly = matchesBlockedTerm(message.text)
        createdAtText = formatTime(createdAt)
        edited = message.edited
        read = message.read
        emailMessage = message.isEmailMessage()

        // source must already be built, since a hidden message gets the private badge only when it
        // is not a service message.
        applyBadge(
            message.broadcast?.id, hiddenFromCustomers
                    && !source.isServiceMessage(),
            message.isBroadcastMessage(), message.isTriggerMessage(),
            message.isTargetedAutoMessage(), message.isChatManualMessage(), message.isEmailManualMessage(),
            message.isResentIfUnseen(), message.isEmailMessage()
        )

        if (source.hasAttachment()) {
            attachment = AttachmentInfo(
                message.attachmentsData?.id?:0,
                message.attachmentsData?.title,
                message.attachmentsData?.preview
            )
        }
    }

    /**
     * Ids, status flags, text, contents, senderKey, file and attachment are always copied.
     * Everything else is copied only from a non-partial message, so copying a socket edit leaves
     * chatId, role, source and timestamps at their defaults. isPartial is never copied, so every
     * copy is non-partial. Lists and file objects are shared by reference.
     */
    constructor(other: ChatMessage) : this() {
        messageId = other.messageId
        read = other.read
        edited = other.edited
        isFlagged = other.isFlagged
        fromOutbound = other.fromOutbound

        contents = other.contents
        text = other.text
        senderKey = other.senderKey
        file = other.file
        attachment = other.attachment
        attachedFile = other.attachedFile

        if (!other.isPartial) {
            chatId = other.chatId
            emailMessage = other.emailMessage
            local = other.local
            hiddenFromCustomers = other.hiddenFromCustomers
            emojiOnly = other.emojiOnly
            subject = other.subject
            messageId = other.messageId
            createdAtText = other.createdAtText
            createdAt = other.createdAt
            agentId = other.agentId
            source = other.source
            role = other.role
            techInfo = other.techInfo
            previewUrl = other.previewUrl
            scope = other.scope
            badge = other.badge
            meta = other.meta
        }
    }

    constructor(message: MessageSocketEdit) : this() {
        messageId = message.messageId
        read = message.isRead
        // Text falls back from markdown to plain, HTML and email text. If all are null, text and
        // contents keep their defaults.
        var html: String? = message.markdownText
            ?: message.text
                    ?: message.htmlText
                    ?: message.emailText

        if (html != null) {
            parseContents(html, "agent")
        }

        edited = message.edited
        // Marks the object as an update, so the copy constructor takes only its id, status and
        // text fields.
        isPartial = true
    }

    internal constructor(last: NLastMessage) : this() {
        // A random chatId means isSameAs can match this message only by id. Role and source stay
        // NONE.
        chatId = UUID.randomUUID().toString()
        messageId = last.id
        subject = last.subject
        val html = last.markdownText?:last.text?:last.htmlText?:last.emailText ?: ""
        parseContents(html, "agent")
        // The file name falls back to the message text, and the extensions field is preferred over
        // extension.
        setFileInfo(this.text,
            last.file?.originalFilename ?: last.text, last.file?.cdnName,
            last.file?.resourceType, last.file?.extensions ?: last.file?.extension,
            last.file?.size, null
        )

        techInfo = last.techData?.let { TechInfo(it) }
        edited = last.edited
    }

    /**
     * Локальное исходящее сообщение.
     */
    constructor(outMessage: Message) : this() {
        // Outgoing messages start unread and flagged as fromOutbound. agentId takes the stored
        // position value.
        chatId = outMessage.cid
        text = outMessage.text
        emailMessage = outMessage.isEmail()
        subject = outMessage.subject
        createdAt = outMessage.timestamp
        createdAtText = formatTime(outMessage.timestamp)
        role = SenderRole.fromRole(outMessage.from)
        read = false
        emojiOnly = matchesBlockedTerm(outMessage.text)
        techInfo = null
        fromOutbound = true
        agentId = outMessage.position

        // The upload status is passed as the preload file, so a message with one keeps it as
        // attachedFile and gets no preview URL.
        setFileInfo(
            outMessage.text, outMessage.file?.originalFilename,
            outMessage.file?.cdnName, outMessage.file?.resourceType,
            outMessage.file?.extension, outMessage.file?.size,
            outMessage.file?.uploadStatus
        )
        // Replaces the text assigned above, turning a null text into an empty string.
        parseContents(
            outMessage.text ?: "",
            "customer"
        )

        val builder = MessageClassifier.Builder(outMessage.text?.trim())
        builder.setForced(outMessage.hasFileName())
        builder.setMimeType(outMessage.file?.resourceType)
        builder.setRole(outMessage.from)
        // Must follow parseContents, because multi-part detection reads the contents just set.
        builder.setTextWithParts(contents != null && contents!!.size > 1)
        source = builder.build()
    }

    enum class SenderRole(value: Int) {
        NONE(-1), CUSTOMER(0), AGENT(1), TECH(2);

        companion object {
            /**
             * Matching is exact and case-sensitive; any other string, such as "Agent", maps to
             * NONE.
             */
            fun fromRole(role: String): SenderRole {
                return when(role) {
                    "customer" -> CUSTOMER
                    "agent" -> AGENT
                    "tech" -> TECH
                    else -> NONE
                }
            }
        }
    }

    class TechInfo internal constructor(tech: NTechData) {
        var agentId: Int? = null
            private set
        var agentName: String? = null
            private set
        var rating: Int? = null
            private set
        private var timeToClose = ""
        var status: Int? = null
            private set

        init {
            // The agent field wins over agentName when both are present.
            agentName = tech.agent ?: tech.agentName
            rating = tech.rating
            // Trimmed, and empty rather than null when missing.
            timeToClose = tech.timeToClose?.trim() ?: ""
            status = tech.status
            agentId = tech.agentId
            tech.departmentName
            tech.departmentId
        }

        override fun toString(): String {
            return "MTech(agentName=$agentName\n rating=$rating\n timeToClose=$timeToClose\n status=$status)"
        }
    }

    class AttachmentInfo(val attachmentId: Int, val title: String?, val preview: String?)

    class MessageBadge(id: Int?, type: BadgeType) {
        enum class BadgeType(value: Int) {
            NONE(-1), PROACTIVE(0), TARGETED(1), SENT_BY_EMAIL_REPLY(2),
            MANUAL_EMAIL(3), MANUAL_CHAT(4), UNSEEN_RESENT(5), AUTO_EMAIL(6),
            PRIVATE(7), MESSAGE_UPLOAD(8), NOT_SEEN(9), NOT_SENT_REPLY_IMAGE(10),
            NOT_SENT_REPLY_OTHER(11)
        }
        /**
         * -1 when the message has no broadcast id.
         */
        val broadcastId: Int = (id?: -1)
        val type: BadgeType = type
    }

    class MessageMeta(
        val senderName: String?, val senderEmail: String?,
        val senderPhone: String?, val senderAvatar: String?,
        val senderTitle: String?
    )

    class FileInfo(
        name: String?, extension: String?,
        size: Long?, path: Attachment?,
        resourceType: String?
    ) {
        enum class FileType {
            NONE, IMAGE, FILE;

            companion object {
                /**
                 * The lowercased name must hold at least one character before an image ending. The
                 * extension is trimmed but not lowercased, so "PNG" matches only through the name.
                 * A name containing a UUID is FILE, and a null name is NONE whatever the
                 * extension.
                 */
                fun fromNameAndExtension(name: String?, extension: String?): FileType {
                    val name = name?.lowercase(Locale.ROOT) ?: return NONE
                    val extension = extension?.trim() ?: ""
                    return when {
                        ".+(png|jpg|jpeg|gif|svg)".toRegex().matches(name) -> IMAGE
                        "(png|jpg|jpeg|gif|svg)".toRegex().matches(extension) -> IMAGE
                        extractUuid(name) != null -> FILE
                        else -> NONE
                    }
                }
            }
        }

        var name: String? = null
            private set
        var extension: String? = null
            private set
        var sizeFormatted: String? = null
            private set
        private var size: Long? = null
        var path: Attachment? = null
            private set
        var type: FileType? = FileType.NONE
            private set
        var resourceType: String? = null
            private set

        init {
            this.name = name
            this.extension = extension
            this.type = FileType.fromNameAndExtension(name, extension)
            this.size = size ?: 0L
            // A missing size is stored as 0 before formatting, so sizeFormatted is never null.
            sizeFormatted = this.size!!.formatFileSize()
            this.path = path
            this.resourceType = resourceType
        }

        override fun toString(): String {
            return "MFile(name=$name\n extension=$extension\n sizeFormatted=$sizeFormatted\n size=$size\n path=$path\n type=$type)"
        }
    }
}
