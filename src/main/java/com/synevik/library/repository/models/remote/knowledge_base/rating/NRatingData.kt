/*
 * Holds one rating record parsed by Gson from JSON; absent keys keep the zero or empty defaults.
 */
package com.synevik.library.repository.models.remote.knowledge_base.rating

import com.google.gson.annotations.SerializedName

internal data class NRatingData(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("article")
    val article: Int = 0,
    @SerializedName("type")
    val type: Int = 0,
    @SerializedName("createdAt")
    val createdAt: String = ""
)
