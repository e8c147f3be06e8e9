package com.synevik.library.repository.models.remote.departments

import com.google.gson.annotations.SerializedName

/**
 * Response of the departments endpoint.
 */
data class NDepartmentsResponse(
    @SerializedName("data") val data: List<NDepartment> = emptyList()
)
