/*
 * Holds the response's "data" object: id, type, attributes and a customer authentication secret,
 * all nullable and filled by Gson.
 */
package com.synevik.library.repository.models.remote.application

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class ApplicationData {

    /**
     * When this is null, every derived getter in GetApplicationResponse returns its fallback.
     */
    @Expose
    @SerializedName("attributes")
    var attributes: AppAttributes? = null

    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("customer_authentication_secret")
    var customerAuthenticationSecret: String? = null

}
