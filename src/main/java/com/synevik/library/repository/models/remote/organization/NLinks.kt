/*
 * Wraps the self link, falling back to a default NSelf when the key is missing.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class NLinks(
    @SerializedName("self")
    val self: NSelf = NSelf()
)
