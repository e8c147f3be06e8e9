/*
 * Knowledge-base configuration answer. When the keys are missing, the title is empty and the
 * knowledge base counts as enabled.
 */
package com.synevik.library.repository.models.remote.knowledge_base.base

import com.google.gson.annotations.SerializedName

/**
 * Response of the knowledge-base endpoint: its title and whether it is enabled.
 */
data class NKbConfigResponse(
    @SerializedName("data") val data: Data = Data()
) {
    data class Data(
        @SerializedName("title") val title: String = "",
        @SerializedName("enabled") val enabled: Boolean = true
    )
}
