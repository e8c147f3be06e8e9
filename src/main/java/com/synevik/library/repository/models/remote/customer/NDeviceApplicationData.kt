/*
 * Gson model of an application reference: a nullable id, and a type that defaults to
 * "applications".
 */
package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName

data class NDeviceApplicationData(

        @SerializedName("id")
        val id: Int? = null,

        @SerializedName("type")
        val type: String = "applications"

)
