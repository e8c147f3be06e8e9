/*
 * Models the top-level application response. Its computed properties walk data, then attributes,
 * and return a fixed fallback when any link is null. The fallbacks differ: isEndChatEnabled falls
 * back to false; attachments, branding, the waiting message and both GDPR flags fall back to true;
 * the chat type and default tab fall back to 1.
 */
package com.synevik.library.repository.models.remote.application

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.remote.application.dorveno.GdprModel
import com.synevik.library.repository.models.remote.application.dorveno.NDorveNoSettings

internal class GetApplicationResponse() {

    @Expose
    @SerializedName("agents")
    var agents: Agents? = null

    @Expose
    @SerializedName("data")
    var applicationData: ApplicationData? = null

    @Expose
    @SerializedName("included")
    var included: List<Any>? = null

    @Expose
    @SerializedName("is_chat_visible")
    var isChatVisible: Boolean? = null

    @Expose
    @SerializedName("is_team_online")
    var isTeamOnline: Boolean? = null

    @Expose
    @SerializedName("operating_hours")
    var operatingHours: Any? = null

    @Expose
    @SerializedName("is_mobile")
    var isMobile: Boolean? = null

    /**
     * A new GdprModel is built on each read, so later changes to applicationData show up. With no
     * attributes, the result is GdprModel(true, true, null).
     */
    val gdprModel: GdprModel
        get() {
            val attributes = applicationData?.attributes
            val acceptanceOnline = attributes?.gdprAcceptance ?: true
            val acceptanceOffline = attributes?.gdprAcceptanceOffline ?: true
            val policyLink = attributes?.gdprPolicyLink
            return GdprModel(acceptanceOnline, acceptanceOffline, policyLink)
        }

    // Picks the "online" or "offline" pre-chat settings, falling back to defaults when absent
    fun getCurrentDorveNoSettings(teamOnline: Boolean): NDorveNoSettings {
        // Returns the "online" entry when teamOnline is true, else "offline"; a missing map or
        // missing key yields default NDorveNoSettings.
        return applicationData
                ?.attributes
                ?.dorveNoData
                ?.run {
                    if (teamOnline) get("online")
                    else get("offline")
                }
                ?: NDorveNoSettings()
    }

    /**
     * Taken from tabsOption.
     */
    val chatType: Int
        get() = applicationData?.attributes?.tabsOption ?: 1

    /**
     * Taken from showDefault.
     */
    val defaultChatTab: Int
        get() = applicationData?.attributes?.showDefault ?: 1

    /**
     * Constant, so no field in the response changes it.
     */
    val isRatingRequestEnabled: Boolean
        get() = true

    val isWaitingMessageEnabled: Boolean
        get() = applicationData?.attributes?.isWaitingMessageEnabled ?: true

    /**
     * Inverts isEndChatDisabled, so a present flag of false gives true. Missing attributes give
     * false.
     */
    val isEndChatEnabled: Boolean
        get() = applicationData?.attributes?.let { !it.isEndChatDisabled } ?: false

    val isAttachmentsEnabled: Boolean
        get() = applicationData?.attributes?.allowFileAttachment ?: true

    /**
     * Inverts brandingDisabled, which comes from the "white_label" key. Missing attributes give
     * true.
     */
    val isBrandingEnabled: Boolean
        get() = applicationData?.attributes?.let { !it.brandingDisabled } ?: true
}
