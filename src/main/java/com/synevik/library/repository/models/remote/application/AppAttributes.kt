/*
 * Maps an application's settings from snake_case JSON keys onto Kotlin properties through
 * @SerializedName. Several property names differ from their keys: "chat_customer_profile" fills
 * dorveNoData, a map from string keys to pre-chat settings, and "disable_end_chat_option" fills
 * isEndChatDisabled. GetApplicationResponse reads these values and inverts the negative flags into
 * "enabled" values.
 */
package com.synevik.library.repository.models.remote.application

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.remote.application.dorveno.NDorveNoSettings

/**
 * Flags here default to false, and tabsOption and showDefault default to 1. When the whole
 * attributes object is null, GetApplicationResponse uses its own fallbacks, so gdprAcceptance
 * reads as true there.
 */
internal data class AppAttributes(
        @SerializedName("allow_file_attachment")
        val allowFileAttachment: Boolean = false,

        @SerializedName("api_code")
        val apiCode: String = "",

        @SerializedName("api_instruction")
        val apiInstruction: String = "",

        @SerializedName("api_instruction_subject")
        val apiInstructionSubject: String = "",

        @SerializedName("display_name")
        val displayName: String = "",

        @SerializedName("gcm_api_key")
        val gcmApiKey: String = "",

        @SerializedName("tabs_option")
        val tabsOption: Int = 1,

        @SerializedName("show_default")
        val showDefault: Int = 1,

        @SerializedName("icon")
        val icon: String? = null,

        @SerializedName("is_active")
        val isActive: Boolean = false,

        @SerializedName("name")
        val name: String = "",

        @SerializedName("platform")
        val platform: String = "",

        @SerializedName("secret")
        val secret: String = "",

        @SerializedName("sound_disabled")
        val soundDisabled: Boolean = false,

        // "white_label" set on the server means the branding is hidden
        @SerializedName("white_label")
        val brandingDisabled: Boolean = false,

        @SerializedName("gdpr_acceptance")
        val gdprAcceptance: Boolean = false,

        @SerializedName("gdpr_acceptance_offline")
        val gdprAcceptanceOffline: Boolean = false,

        @SerializedName("gdpr_policy_link")
        val gdprPolicyLink: String? = null,

        @SerializedName("disable_end_chat_option")
        val isEndChatDisabled: Boolean = false,

        @SerializedName("waiting_message")
        val isWaitingMessageEnabled: Boolean = false,

        @SerializedName("chat_customer_profile")
        val dorveNoData: Map<String, NDorveNoSettings>? = null
)
