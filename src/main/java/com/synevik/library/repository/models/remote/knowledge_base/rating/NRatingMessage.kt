/*
 * Wraps the info text a rating response may carry.
 */
package com.synevik.library.repository.models.remote.knowledge_base.rating

import com.google.gson.annotations.SerializedName

internal data class NRatingMessage(
    @SerializedName("info")
    val info: String = ""
)
