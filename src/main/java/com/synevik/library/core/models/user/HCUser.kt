/*
 * Holds the SDK user's identity fields for JSON and Java serialization, plus the serverId and
 * blocked values that Repository.updateUser fills in from the backend.
 */
package com.synevik.library.core.models.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The SDK's user (the host app's customer): identity and contact data sent with the device.
 * serverId and blocked come back from the chat backend.
 */
class HCUser(
    @SerializedName("userId") var userId: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("email") var email: String? = null,
    @SerializedName("phone") var phone: String? = null,
    @SerializedName("company") var company: String? = null,
    @SerializedName("customFields") var customFields: Map<String, String>? = null
) : Serializable {

    /**
     * Stays -1 until Repository.updateUser copies in the customer id from the backend.
     */
    @SerializedName("serverId")
    var serverId: Int = -1

    @SerializedName("blocked")
    var blocked: Boolean = false

    companion object {
        /**
         * Builds a user from form fields keyed by name, email, phone, company and userId; other
         * keys become custom fields.
         */
        @JvmStatic
        fun fromMap(map: Map<String, String>): HCUser {
            // Example: {name=N, plan=gold} gives name N and customFields {plan=gold}. With only
            // known keys, customFields is null, not an empty map.
            val known = setOf("userId", "name", "email", "phone", "company")
            return HCUser(
                map["userId"], map["name"], map["email"], map["phone"], map["company"],
                map.filterKeys { it !in known }.takeIf { it.isNotEmpty() }
            )
        }
    }
}
