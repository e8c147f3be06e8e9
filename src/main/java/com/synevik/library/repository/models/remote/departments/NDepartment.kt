package com.synevik.library.repository.models.remote.departments

import com.google.gson.annotations.SerializedName

/**
 * One department a chat can be opened in.
 */
data class NDepartment(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("token") val token: String? = null
)
