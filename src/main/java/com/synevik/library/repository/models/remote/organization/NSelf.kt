/*
 * Pairs the self link's href string with its meta block.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class NSelf(
    @SerializedName("href")
    val href: String = "",
    @SerializedName("meta")
    val meta: NMeta = NMeta()
)
