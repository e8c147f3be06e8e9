/*
 * Wraps the token data under the JSON key data, with an optional customer id.
 */
package com.synevik.library.repository.models.remote.auth

import com.google.gson.annotations.SerializedName

data class NAuthResponse(
    @SerializedName("data")
    val data: NAuthData = NAuthData(),
    @SerializedName("customer_id")
    val customerId: Int? = null,
)
