/*
 * Persists session data: the device id and its live flag, user identifiers, the stored user, chat
 * screen and last chat. Clearing can be partial or total.
 */
package com.synevik.library.repository.state.prefs.session

import com.synevik.library.core.models.user.HCUser

interface SessionPrefs {

    var deviceId: Int
    var userId: Int?
    var chatScreen: String?
    var lastChat: Int?
    var lastChatBroadcast: Boolean
    var userModelId: String?
    var user: HCUser?

    fun getDeviceInfo(): Pair<Int, Boolean>

    fun clear(all: Boolean = false)

    fun clearUserModelId()

    /**
     * The default implementation sets lastChat to null through its setter.
     */
    fun clearLastChat() {
        lastChat = null
    }

}
