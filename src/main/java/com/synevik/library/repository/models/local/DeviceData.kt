/*
 * Carries a type, the device Attributes and relationships under the JSON keys type, attributes and
 * relationships, sitting between Device and Attributes.
 */
package com.synevik.library.repository.models.local

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.remote.customer.NDeviceRelationships

internal class DeviceData {

    @SerializedName("type") @Expose
    private var type: String? = null

    @SerializedName("attributes") @Expose
    var attributes: Attributes? = null

    @SerializedName("relationships") @Expose
    private var relationships: NDeviceRelationships? = null
}
