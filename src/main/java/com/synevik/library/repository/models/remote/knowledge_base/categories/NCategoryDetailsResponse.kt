package com.synevik.library.repository.models.remote.knowledge_base.categories

import com.google.gson.annotations.SerializedName

/**
 * Response of the category endpoint.
 */
data class NCategoryDetailsResponse(
    @SerializedName("data") val data: NKbCategory = NKbCategory()
)
