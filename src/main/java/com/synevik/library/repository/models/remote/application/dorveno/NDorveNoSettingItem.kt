/*
 * Describes one attribute's display rule read by Gson: whether it is shown, whether it is
 * required, and its phrase key.
 */
package com.synevik.library.repository.models.remote.application.dorveno

import com.google.gson.annotations.SerializedName

data class NDorveNoSettingItem(
    @SerializedName("attribute") val attribute: String = "",
    @SerializedName("visible") val visible: Boolean = false,
    @SerializedName("required") val required: Boolean = false,
    @SerializedName("phrase_key") val phraseKey: String = ""
)
