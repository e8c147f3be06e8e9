/*
 * Top-level settings block from JSON: an on/off flag plus a list of per-attribute items, empty by
 * default.
 */
package com.synevik.library.repository.models.remote.application.dorveno

import com.google.gson.annotations.SerializedName

data class NDorveNoSettings(
    @SerializedName("is_enabled") val isEnabled: Boolean = false,
    @SerializedName("settings") val settings: List<NDorveNoSettingItem> = emptyList()
)
