package com.synevik.library.repository.models.remote.messages

import com.google.gson.annotations.SerializedName

/**
 * @param resourceType - resource type
 * @param extensions - file extension, ex. "jpeg"
 * @param extension - file extension, ex. "jpeg"
 * @param cdnName - file name
 * @param originalFilename - user's file name
 * @param size - file size, bytes
 * */
data class NFile(
        @SerializedName("resource_type") val resourceType: String = "",
        @SerializedName("extensions") val extensions: String? = null,
        @SerializedName("extension") val extension: String? = null,
        @SerializedName("cdn_name") val cdnName: String = "",
        @SerializedName("original_filename") val originalFilename: String = "",
        @SerializedName("size") val size: Long = 0
) {
    // Prefers "extensions", falls back to "extension"
    val fileExtension get() = extensions ?: extension
}
