/*
 * Top-level body of a rating reply; message stays null when the reply omits it.
 */
package com.synevik.library.repository.models.remote.knowledge_base.rating

import com.google.gson.annotations.SerializedName

internal data class NRatingResponse(
    @SerializedName("data")
    val data: NRatingData = NRatingData(),
    @SerializedName("message")
    val message: NRatingMessage? = null
)
