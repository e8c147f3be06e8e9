/*
 * Top-level search reply body; a missing data key yields an empty NKbSearchData.
 */
package com.synevik.library.repository.models.remote.knowledge_base.search

import com.google.gson.annotations.SerializedName

internal data class NKbSearchResponse(
    @SerializedName("data")
    val data: NKbSearchData = NKbSearchData()
)
