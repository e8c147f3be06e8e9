/*
 * Holds the primary resource of an organization settings response: type and id strings, an
 * attributes object and its links.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("type")
    val type: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("attributes")
    val attributes: Attributes = Attributes(),
    @SerializedName("links")
    val links: NLinks = NLinks()
)
