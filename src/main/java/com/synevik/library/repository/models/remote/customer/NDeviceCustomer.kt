/*
 * Gson wrapper that places customer data under a "data" key, and can be built from an HCUser.
 */
package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName
import com.synevik.library.core.models.user.HCUser

data class NDeviceCustomer(

        @SerializedName("data")
        val data: NDeviceCustomerData? = null

) {
    /**
     * Hands the user to NDeviceCustomerData's constructor and wraps the result.
     */
    constructor(data: HCUser) : this(NDeviceCustomerData(data))
}
