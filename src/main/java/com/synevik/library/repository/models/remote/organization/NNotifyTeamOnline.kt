/*
 * Carries event_id, valid_until and signature from notify_team_online; missing keys leave an empty
 * string or 0.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class NNotifyTeamOnline(
    @SerializedName("event_id")
    val eventId: String = "",
    @SerializedName("valid_until")
    val validUntil: Int = 0,
    @SerializedName("signature")
    val signature: String = ""
)
