/*
 * Enumerates message kinds, each pairing content with a side. Every check except isSystem reads
 * the constant's name: content by its prefix and side by its suffix. The companion maps stored
 * values and sender roles back to constants.
 */
package app.chat.message

/**
 * What a message, or one part of it, shows and on which side of the chat: its value is the chat
 * list's view type. The factories take the sender role: "customer" is the outgoing side, any
 * other role (agent, tech) the incoming one.
 */
enum class MessageType(val value: Int) {
    /**
     * LOADING and SYSTEM, like NONE, carry neither suffix, so isIncoming and isOutgoing are both
     * false for them.
     */
    NONE(-1), LOADING(0), SYSTEM(1),
    TEXT_CUSTOMER(2), TEXT_AGENT(3),
    IMAGE_CUSTOMER(4), IMAGE_AGENT(5),
    FILE_CUSTOMER(6), FILE_AGENT(7),
    VIDEO_CUSTOMER(8), VIDEO_AGENT(9),
    LINK_CUSTOMER(10), LINK_AGENT(11);

    /**
     * raw and getViewType both return value unchanged: IMAGE_AGENT gives 5.
     */
    fun raw() = value
    fun getViewType() = value

    /**
     * Renaming a constant changes these checks, because they test the name's text and not a
     * property.
     */
    fun isAgent() = name.endsWith("_AGENT")
    fun isIncoming() = isAgent()
    fun isOutgoing() = name.endsWith("_CUSTOMER")

    fun isText() = name.startsWith("TEXT_")
    fun isImage() = name.startsWith("IMAGE_")
    fun isFile() = name.startsWith("FILE_")
    /** A link to a video host, shown with the link's preview. */
    fun isUrlPreview() = name.startsWith("VIDEO_")
    /** A knowledge-base article link; its attachment carries the article's id, title and preview. */
    fun isArticle() = name.startsWith("LINK_")
    fun hasAttachment() = isArticle()
    /**
     * Only SYSTEM, LOADING, NONE and the two TEXT_ types are not cards.
     */
    fun isCard() = isImage() || isFile() || isUrlPreview() || isArticle()

    /** Tech events (rating, status changes): one centred line, formatted by ChatMessageFormatter. */
    fun isSystem() = this == SYSTEM
    fun isServiceMessage() = isSystem()
    fun isDate() = isSystem()
    /** No type is a code block of its own: code stays inside a text part's markdown. */
    fun isCode() = false

    companion object {
        /** An unknown value (or one from an older parcel) gives NONE. */
        fun fromValue(value: Int) = values().firstOrNull { it.value == value } ?: NONE

        fun text(role: String) = bySide(role, TEXT_CUSTOMER, TEXT_AGENT)
        fun image(role: String) = bySide(role, IMAGE_CUSTOMER, IMAGE_AGENT)
        fun file(role: String) = bySide(role, FILE_CUSTOMER, FILE_AGENT)
        fun video(role: String) = bySide(role, VIDEO_CUSTOMER, VIDEO_AGENT)
        fun link(role: String) = bySide(role, LINK_CUSTOMER, LINK_AGENT)

        private fun bySide(role: String, customer: MessageType, agent: MessageType) =
            if (role == "customer") customer else agent
    }
}
