/*
 * Groups the notify_team_online and notify_chat_enabled objects found in a self link's meta,
 * default-constructing each one that is absent.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class NMeta(
    @SerializedName("notify_team_online")
    val notifyTeamOnline: NNotifyTeamOnline = NNotifyTeamOnline(),

    @SerializedName("notify_chat_enabled")
    val notifyChatEnabled: NotifyChatEnabled = NotifyChatEnabled(),
)
