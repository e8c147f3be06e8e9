package com.synevik.library.repository.models.upload

import com.google.gson.annotations.SerializedName

/**
 * Response of the upload endpoint: where the stored file is and what it is.
 */
data class NResponseUpload(
    @SerializedName("originalFilename") val originalFilename: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("format") val format: String? = null,
    @SerializedName("cdnName") val cdnName: String? = null,
    @SerializedName("bytes") val bytes: Long? = null
)
