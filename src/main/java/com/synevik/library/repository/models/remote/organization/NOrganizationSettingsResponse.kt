/*
 * Top-level response shape: one Data object plus an included list whose items are deserialized
 * without a declared type.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class NOrganizationSettingsResponse(
    @SerializedName("data")
    val data: Data = Data(),
    @SerializedName("included")
    val included: List<Any> = listOf()
)
