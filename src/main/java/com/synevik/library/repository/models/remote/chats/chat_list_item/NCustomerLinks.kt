/*
 * Holds a customer's linked device id and tag ids, with tags defaulting to empty.
 */
package com.synevik.library.repository.models.remote.chats.chat_list_item

import com.google.gson.annotations.SerializedName

data class NCustomerLinks(
    @field:SerializedName("device")
    val device: Int? = null,

    @field:SerializedName("tags")
    val tags: List<Int> = emptyList()
)
