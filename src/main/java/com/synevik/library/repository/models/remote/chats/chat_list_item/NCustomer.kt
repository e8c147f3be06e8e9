/*
 * Describes one customer entry in a chat list as parsed from JSON by Gson, with each
 * @field:SerializedName tying a JSON key to the backing field of its property. Every constructor
 * parameter has a default, so Kotlin also emits a no-argument constructor, and keys missing from
 * the JSON keep those defaults. Nested link data is held in NCustomerLinks.
 */
package com.synevik.library.repository.models.remote.chats.chat_list_item

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.time.TimeData

/**
 * Fields typed Any? take whatever shape Gson builds from the JSON, such as a map, list, string or
 * number, and otherwise hold a bare Any(). Because color is declared in the body, it is left out
 * of equals, hashCode, toString, copy and the componentN functions.
 */
data class NCustomer(
    @field:SerializedName("id")
    val id: Int = -1,

    @field:SerializedName("name")
    val name: String? = null,

    @field:SerializedName("deviceId")
    val deviceId: Int = 0,

    @field:SerializedName("generatedName")
    val generatedName: String = "",

    @field:SerializedName("email")
    val email: String = "",

    @field:SerializedName("userId")
    val userId: Any? = Any(),

    @field:SerializedName("company")
    val company: Any? = Any(),

    @field:SerializedName("phone")
    val phone: Any? = Any(),

    @field:SerializedName("securityHash")
    val securityHash: Any? = Any(),

    @field:SerializedName("firstSeen")
    val firstSeen: TimeData? = null,

    @field:SerializedName("createdWith")
    val createdWith: String = "",

    @field:SerializedName("hostname")
    val hostname: Any? = Any(),

    @field:SerializedName("country")
    val country: String? = null,

    @field:SerializedName("countryCode")
    val countryCode: String? = null,

    @field:SerializedName("region")
    val region: String = "",

    @field:SerializedName("regionCode")
    val regionCode: String = "",

    @field:SerializedName("city")
    val city: String? = null,

    @field:SerializedName("locale")
    val locale: String = "",

    @field:SerializedName("lastSeen")
    val lastSeen: Any? = Any(),

    @field:SerializedName("firstLaunch")
    val firstLaunch: Any? = Any(),

    @field:SerializedName("blocked")
    val isBlocked: Boolean = false,

    @field:SerializedName("unsubscribed")
    val isUnsubscribed: Boolean = false,

    @field:SerializedName("online")
    val online: Boolean? = null,

    @field:SerializedName("links")
    val links: NCustomerLinks = NCustomerLinks()
) {
    // A null value leaves the current color unchanged.
    @field:SerializedName("color")
    var color: String? = null
        set(value) { if (value != null) field = value }
}
