package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName

/**
 * The device with its attributes and its links to customer and application.
 */
data class NDeviceData(
    @SerializedName("attributes") val attributes: NDeviceAttributes? = null,
    @SerializedName("relationships") val relationships: NDeviceRelationships? = null
)
