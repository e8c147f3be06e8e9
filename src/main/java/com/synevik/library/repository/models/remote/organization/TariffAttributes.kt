/*
 * Maps the organisation's tariff object from JSON through Gson's @SerializedName keys: costs,
 * limits, counters, visibility settings and feature switches. Every property has a default, so
 * Kotlin also gives the class a no-argument constructor. Gson uses that constructor, so a key
 * missing from the JSON keeps its default. An explicit JSON null for an Int or Boolean key also
 * leaves the default, because Gson skips nulls for primitive fields. For the String and object
 * fields, a JSON null is written in as null.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

/**
 * The Any? fields take whatever Gson's untyped reading gives: a JSON number becomes a Double, a
 * string a String, an object a map and null stays null. For example, "max_contacts_stored": 500
 * arrives as 500.0. A key that is absent leaves the plain Any() placeholder, which is none of
 * these, so callers must check the type before using the value.
 */
data class TariffAttributes(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("type")
    val type: String = "",
    @SerializedName("monthly_cost")
    val monthlyCost: Int = 0,
    @SerializedName("annual_cost")
    val annualCost: Int = 0,
    @SerializedName("agents")
    val agents: Int = 0,
    @SerializedName("apps")
    val apps: Int = 0,
    @SerializedName("emails")
    val emails: Int = 0,
    @SerializedName("is_default")
    val isDefault: Boolean = false,
    @SerializedName("visibility_settings")
    val visibilitySettings: VisibilitySettings = VisibilitySettings(),
    @SerializedName("counters")
    val counters: Counters = Counters(),
    @SerializedName("hidden")
    val hidden: Boolean = false,
    @SerializedName("custom_css_enabled")
    val customCssEnabled: Boolean = false,
    @SerializedName("max_contacts_displayed")
    val maxContactsDisplayed: Any? = Any(),
    @SerializedName("max_contacts_stored")
    val maxContactsStored: Any? = Any(),
    @SerializedName("displayed_chat_history_duration")
    val displayedChatHistoryDuration: Any? = Any(),
    @SerializedName("stored_chat_history_duration")
    val storedChatHistoryDuration: Any? = Any(),
    @SerializedName("show_upgrade_notification_after_days")
    val showUpgradeNotificationAfterDays: Any? = Any(),
    @SerializedName("file_upload_enabled")
    val fileUploadEnabled: Boolean = false,
    @SerializedName("company_logo_enabled")
    val companyLogoEnabled: Boolean = false,
    @SerializedName("chat_icon_change_enabled")
    val chatIconChangeEnabled: Boolean = false,
    @SerializedName("chat_offset_changing_enabled")
    val chatOffsetChangingEnabled: Boolean = false,
    @SerializedName("operating_hours_enabled")
    val operatingHoursEnabled: Boolean = false,
    @SerializedName("offline_dorveno_form_enabled")
    val offlineDorvenoFormEnabled: Boolean = false,
    @SerializedName("chat_displaying_settings_enabled")
    val chatDisplayingSettingsEnabled: Boolean = false,
    @SerializedName("reply_notification_settings_enabled")
    val replyNotificationSettingsEnabled: Boolean = false,
    @SerializedName("public_api_enabled")
    val publicApiEnabled: Boolean = false,
    @SerializedName("security_secret_enabled")
    val securitySecretEnabled: Boolean = false,
    @SerializedName("manual_contacts_addition_enabled")
    val manualContactsAdditionEnabled: Boolean = false,
    @SerializedName("wide_reports_enabled")
    val wideReportsEnabled: Boolean = false,
    @SerializedName("manual_messages_enabled")
    val manualMessagesEnabled: Boolean = false,
    @SerializedName("can_hide_branding_in_popups")
    val canHideBrandingInPopups: Boolean = false,
    @SerializedName("active_popups_limit")
    val activePopupsLimit: Any? = Any(),
    @SerializedName("popups_custom_css")
    val popupsCustomCss: Boolean = false
)
