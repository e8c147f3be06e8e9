/*
 * Response envelope holding a list of NKbSection and a success flag, defaulting to an empty list
 * and false.
 */
package com.synevik.library.repository.models.remote.knowledge_base.sections

import com.google.gson.annotations.SerializedName

data class NKbSectionResponse(
        @SerializedName("data") val data: List<NKbSection> = emptyList(),
        @SerializedName("success") val success: Boolean = false
)
