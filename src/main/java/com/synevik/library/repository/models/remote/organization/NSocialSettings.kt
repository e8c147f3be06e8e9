/*
 * Gson model for an organization's facebook, twitter, linkedin and website entries, read from the
 * JSON keys of the same names.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

/**
 * The fields are typed Any?, so Gson takes whatever JSON shape arrives; a missing key keeps a bare
 * Any() placeholder.
 */
data class NSocialSettings(
        @SerializedName("facebook")
        val facebook: Any? = Any(),
        @SerializedName("twitter")
        val twitter: Any? = Any(),
        @SerializedName("linkedin")
        val linkedin: Any? = Any(),
        @SerializedName("website")
        val website: Any? = Any()
)
