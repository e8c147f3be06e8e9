package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName

/**
 * Default customer and chat attribute fields.
 */
data class NCustomerDefaultAttributes(

        @SerializedName("customer.name")
        val customerName: String = "",

        @SerializedName("customer.country")
        val customerCountry: String = "",

        @SerializedName("customer.countryCode")
        val customerCountryCode: String = "",

        @SerializedName("customer.region")
        val customerRegion: String = "",

        @SerializedName("customer.city")
        val customerCity: String = "",

        @SerializedName("customer.avatar")
        val customerAvatar: Any? = Any(),

        @SerializedName("customer.tagsData")
        val customerTagsData: List<NTag> = listOf(),

        @SerializedName("chats.status")
        val chatsStatus: Int = 0,

        @SerializedName("chats.lastMessageText")
        val chatsLastMessageText: String = ""
)
