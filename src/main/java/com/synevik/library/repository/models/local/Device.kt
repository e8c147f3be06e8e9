/*
 * Wraps DeviceData under a top-level "data" JSON key for Gson serialization.
 */
package com.synevik.library.repository.models.local

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class Device {

    @SerializedName("data") @Expose
    var data: DeviceData? = null
}
