/*
 * Answer to device registration and update. Repository.updateUser keeps id as the device id,
 * customer as the customer and server id, and blocked on the user.
 */
package com.synevik.library.repository.models.remote.device.new_api

import com.google.gson.annotations.SerializedName

/**
 * Response of device registration and update: the device id and its customer.
 */
data class NDeviceResponse(
    @SerializedName("data") val data: Data = Data()
) {
    data class Data(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("customer") val customer: Int = 0,
        @SerializedName("blocked") val blocked: Boolean = false
    )
}
