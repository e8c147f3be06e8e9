/*
 * Describes a change to one user, decoded by Gson from JSON, with getters that turn its nullable
 * flags into plain booleans.
 */
package com.synevik.library.repository.models.socket.new_api.onliner

import com.google.gson.annotations.SerializedName

data class SUserChanged(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("online")
    val online: Boolean? = null,
    @SerializedName("blocked")
    private val isBlocked: Boolean? = null,
    @SerializedName("unsubscribed")
    val isUnsubscribed: Boolean? = null
) {
    /**
     * A missing or null online flag reads as false.
     */
    val isOnline: Boolean
        get() = online == true

    val isUserBlocked: Boolean
        get() = isBlocked == true

    // True when the event carried a blocked flag at all
    val isBlockedSet: Boolean
        get() = isBlocked != null
}
