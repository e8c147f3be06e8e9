package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName

/**
 * A tag set on a customer.
 */
data class NTag(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("color") val color: String? = null
)
