/*
 * Customer fields sent inside a device request, serialized under the same keys HCUser uses.
 */
package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName
import com.synevik.library.core.models.user.HCUser

/**
 * The customer part of a device request, built from the SDK user.
 */
data class NDeviceCustomerData(
    @SerializedName("userId") val userId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("company") val company: String? = null,
    @SerializedName("customFields") val customFields: Map<String, String>? = null
) {
    /**
     * Copies only the six identity fields. serverId and blocked come from the backend and are
     * never sent.
     */
    constructor(user: HCUser) : this(user.userId, user.name, user.email, user.phone, user.company, user.customFields)
}
