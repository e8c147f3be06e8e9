package com.synevik.library.repository.models.upload

import com.google.gson.annotations.SerializedName

/**
 * Response of the upload endpoint: the stored file's id and address.
 */
data class NResponseUpload(
    @SerializedName("file") val file: String? = null,
    @SerializedName("url") val url: String? = null
)
