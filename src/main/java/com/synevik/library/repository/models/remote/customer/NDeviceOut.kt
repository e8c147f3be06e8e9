package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName

/**
 * Body of the device registration and update requests.
 */
data class NDeviceOut(
    @SerializedName("data") val data: NDeviceData? = null
)
