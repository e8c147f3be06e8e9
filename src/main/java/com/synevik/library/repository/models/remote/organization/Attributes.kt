/*
 * Maps an organization's attributes from a JSON response, with each property bound to its
 * snake_case key through Gson's SerializedName. Nested objects map to TariffData, NSocialSettings,
 * NOperatingHours and a list of NCustomField, and timestamps such as trialEndAt stay as raw
 * strings.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin emits a no-argument constructor that Gson
 * can call, and keys absent from the JSON keep those defaults: empty strings, zero, false, empty
 * lists or fresh nested objects. The billing, billingInformation and canceledAt properties are
 * typed Any?, so Gson fills them with whatever generic structure the JSON holds, such as a map,
 * list, string, number or null, and callers must check the runtime type.
 */
data class Attributes(
    @SerializedName("currency")
    val currency: String = "",
    @SerializedName("domain")
    val domain: String = "",
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("custom_fields")
    val customFields: List<NCustomField> = listOf(),
    @SerializedName("customer_authentication_secret")
    val customerAuthenticationSecret: String = "",
    @SerializedName("has_billing_account")
    val hasBillingAccount: Boolean = false,
    @SerializedName("trial_end_at")
    val trialEndAt: String = "",
    @SerializedName("billing")
    val billing: Any? = Any(),
    @SerializedName("billing_information")
    val billingInformation: Any? = Any(),
    @SerializedName("invoice_notification")
    val invoiceNotification: Boolean = false,
    @SerializedName("team_online")
    val teamOnline: Boolean = false,
    @SerializedName("chat_enabled")
    val chatEnabled: Boolean = false,
    @SerializedName("locale")
    val locale: String = "",
    @SerializedName("registered_at")
    val registeredAt: String = "",
    @SerializedName("next_payment_at")
    val nextPaymentAt: String = "",
    @SerializedName("subscription_status")
    val subscriptionStatus: String = "",
    @SerializedName("can_use_service")
    val canUseService: Boolean = false,
    @SerializedName("canceled_at")
    val canceledAt: Any? = Any(),
    @SerializedName("canceled")
    val canceled: Boolean = false,
    @SerializedName("tariff_name")
    val tariffName: String = "",
    @SerializedName("tariff_type")
    val tariffType: Int = 0,
    @SerializedName("tariff_data")
    val tariffData: TariffData = TariffData(),
    @SerializedName("social_settings")
    val socialSettings: NSocialSettings = NSocialSettings(),
    @SerializedName("operating_hours")
    val operatingHours: NOperatingHours = NOperatingHours(),
    @SerializedName("wizard_status")
    val wizardStatus: Int = 0,
    @SerializedName("logo")
    val logo: String = "",
    @SerializedName("manual_message_recipients_limit")
    val manualMessageRecipientsLimit: Int = 0,
    @SerializedName("display_generated_names")
    val displayGeneratedNames: Boolean = false,
    @SerializedName("hide_billing_alert")
    val hideBillingAlert: Boolean = false
)
