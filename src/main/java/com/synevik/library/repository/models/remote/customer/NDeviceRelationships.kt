package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName

/**
 * Links of a device: the customer it belongs to and the application it uses.
 */
data class NDeviceRelationships(
    @SerializedName("customer") val customer: NDeviceCustomer? = null,
    @SerializedName("application") val application: NDeviceApplication? = null
)
