/*
 * Describes operating-hours settings: an enabled flag, a timezone string, a map from JSON key to
 * NOperatingDay, and flags for manual switching and for disabling notifications outside those
 * hours; absent keys yield false, an empty string or an empty map.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class NOperatingHours(
    @SerializedName("is_enabled")
    val isEnabled: Boolean = false,

    @SerializedName("timezone")
    val timezone: String = "",

    @SerializedName("hours")
    val hours: Map<String, NOperatingDay> = mapOf(),

    @SerializedName("allow_manual_switching")
    val allowManualSwitching: Boolean = false,

    @SerializedName("disable_notifications_outside_operating_hours")
    val disableNotificationsOutsideOperatingHours: Boolean = false,
)
