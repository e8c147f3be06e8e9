package com.synevik.library.repository.models.remote.knowledge_base.categories

import com.google.gson.annotations.SerializedName

/**
 * Response of the categories endpoint.
 */
data class NKbCategoriesResponse(
    @SerializedName("data") val data: List<NKbCategory> = emptyList()
)
