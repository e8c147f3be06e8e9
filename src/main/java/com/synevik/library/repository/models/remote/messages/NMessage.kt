/*
 * Models a chat message as it is decoded from JSON, with each serialized name mapping a key to a
 * property. The text variants are nullable, and blank values read back as null. The predicate
 * methods classify a message from its type string, its from string and the nested broadcast's type
 * and sendingType. Several predicates build on each other, so every broadcast check first requires
 * an agent sender.
 */
package com.synevik.library.repository.models.remote.messages

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.time.TimeData

/**
 * Open, so it can be subclassed; createdAt defaults to an empty TimeData while updatedAt may stay
 * null.
 */
internal open class NMessage(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("broadcastId") val broadcastId: Int? = null,
    @SerializedName("cid") val cid: String? = null,
    @SerializedName("subject") val subject: String? = null,
    @SerializedName("agent") val agent: Int? = null,
    @SerializedName("read") val read: Boolean = false,
    @SerializedName("createdAt") val createdAt: TimeData = TimeData(),
    @SerializedName("updatedAt") val updatedAt: TimeData? = null,
    @SerializedName("notifyByEmail") val notifyByEmail: Boolean = false,
    @SerializedName("edited") val edited: Boolean = false,
    @SerializedName("customerNotified") val customerNotified: Boolean = false,
    @SerializedName("isResendIfUnseenDisabled") val isResendIfUnseenDisabled: String? = null,
    @SerializedName("chat") val chat: Int = 0,
    @SerializedName("broadcastChat") val broadcastChat: Int = 0,
    @SerializedName("accessibleByCustomers") val accessibleByCustomers: Boolean = true,
    @SerializedName("type") val type: String? = null,
    @SerializedName("unreadMessagesCount") val unreadMessagesCount: Int = 0,
    @SerializedName("from") val from: String = "",
    @SerializedName("broadcast") var broadcast: NBroadcast? = null
) {

    // Blank texts are reported as absent
    @SerializedName("text") var text: String? = null
        get() = if (field.isNullOrBlank()) null else field
        private set

    @SerializedName("htmlText") var htmlText: String? = null
        get() = if (field.isNullOrBlank()) null else field
        private set

    /**
     * Same blank-to-null getter as the other texts, so "  " reads back as null.
     */
    @SerializedName("markdownText") var markdownText: String? = null
        get() = if (field.isNullOrBlank()) null else field

    @SerializedName("emailText") var emailText: String? = null
        get() = if (field.isNullOrBlank()) null else field
        private set

    /**
     * These three properties are publicly writable and start as null.
     */
    var attachmentsData: NMessageAttachment? = null
    var techDataInfo: NTechData? = null
    var fileData: NFile? = null

    fun isEmailMessage() = type == "email"

    fun isSimpleMessage() = type == "message"

    /**
     * Also requires attachmentsData, so a knowledgeBase message without attachment data returns
     * false here.
     */
    fun isKnowledgeBaseMessage() = type == "knowledgeBase" && attachmentsData != null

    fun isTechMessage() = type == "tech"

    fun isPrivateMessage() = type == "private"

    /**
     * True only for an agent sender whose broadcast has a non-null id, so a customer message
     * carrying a broadcast returns false.
     */
    fun isBroadcastMessage() = isMessageFromAgent() && broadcast?.id != null

    /**
     * A sendingType of 1 is treated as auto and 2 as manual, and any other value makes both checks
     * false.
     */
    fun isBroadcastAutoMessage() =
        isBroadcastMessage() && broadcast?.sendingType == 1

    fun isBroadcastManualMessage() =
        isBroadcastMessage() && broadcast?.sendingType == 2

    /**
     * Unlike the checks above, this reads only broadcast.type (2 here, 1 for chat, 3 for trigger)
     * and ignores the sender.
     */
    fun isBroadcastEmailMessage() =
        broadcast?.type == 2

    /**
     * Example: an agent message with a broadcast id set, sendingType 2 and type 2 returns true.
     */
    fun isEmailManualMessage() = isBroadcastManualMessage() && isBroadcastEmailMessage()

    fun isBroadcastChatMessage() =
        broadcast?.type == 1

    @Suppress("unused")
    fun isChatManualMessage() = isBroadcastManualMessage() && isBroadcastChatMessage()

    @Suppress("unused")
    fun isTargetedAutoMessage() = isBroadcastAutoMessage() && isBroadcastChatMessage()

    @Suppress("unused")
    fun isTriggerMessage() = broadcast?.type == 3

    fun isMessageFromCustomer() = from == "customer"

    fun isMessageFromAgent() = from == "agent"

    /**
     * Depends only on sender, type and customerNotified; the isResendIfUnseenDisabled string is
     * not read.
     */
    fun isResentIfUnseen() = isMessageFromAgent() && isSimpleMessage() && customerNotified

}
