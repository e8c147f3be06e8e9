package com.synevik.library.repository.models.remote.knowledge_base

import com.google.gson.annotations.SerializedName

/**
 * Counts of the ratings an article or section received, by rating type.
 */
data class NKbRatingsCount(
    @SerializedName("positive") val positive: Int = 0,
    @SerializedName("neutral") val neutral: Int = 0,
    @SerializedName("negative") val negative: Int = 0
)
