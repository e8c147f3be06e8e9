/*
 * Stores session values in SharedPreferences. Nullable ints are kept as -1, and the user is kept
 * as Gson JSON. Writing deviceId also updates a separate live flag, which getDeviceInfo returns
 * together with the id. clear(false) keeps the device entries and drops the user and chat keys.
 */
package com.synevik.library.repository.state.prefs.session

import android.content.SharedPreferences
import com.google.gson.Gson
import com.synevik.library.core.models.user.HCUser

internal class SessionPrefsImpl(
    private val prefs: SharedPreferences,
    private val gson: Gson
) : SessionPrefs {

    private companion object {
        const val KEY_DEVICE_ID = "device_id"
        const val KEY_DEVICE_ID_LIVE = "device_id_live_info"
        const val KEY_USER_ID = "user_id"
        const val KEY_CHAT_SCREEN = "chat_screen"
        const val KEY_LAST_CHAT = "last_chat"
        const val KEY_LAST_BROADCAST = "last_chat_broadcast"
        const val KEY_USER_MODEL_ID = "user_model_id"
        const val KEY_USER = "user"
    }

    override var deviceId: Int
        get() = prefs.getInt(KEY_DEVICE_ID, -1)
        set(value) {
            val editor = prefs.edit()
            // The live flag is cleared only when the same stored id is written again
            if (deviceId == -1 || deviceId != value) {
                editor.putBoolean(KEY_DEVICE_ID_LIVE, true)
            } else {
                editor.remove(KEY_DEVICE_ID_LIVE)
            }
            editor.putInt(KEY_DEVICE_ID, value).apply()
        }
    override var userId: Int?
        get() = prefs.getInt(KEY_USER_ID, -1)
            .let { uid -> if (uid < 0) null else uid }
        set(value) {
            prefs.edit().putInt(KEY_USER_ID, value ?: -1).apply()
        }
    override var chatScreen: String?
        get() = prefs.getString(KEY_CHAT_SCREEN, null)
        set(value) {
            prefs.edit().putString(KEY_CHAT_SCREEN, value).apply()
        }
    override var lastChat: Int?
        get() = prefs.getInt(KEY_LAST_CHAT, -1)
            .let { id ->
                if (id < 0) null else id
            }
        set(value) {
            prefs.edit().putInt(KEY_LAST_CHAT, value ?: -1).apply()
        }
    override var lastChatBroadcast: Boolean
        get() = prefs.getBoolean(KEY_LAST_BROADCAST, false)
        set(value) {
            prefs.edit().putBoolean(KEY_LAST_BROADCAST, value).apply()
        }
    override var userModelId: String?
        get() = prefs.getString(KEY_USER_MODEL_ID, null)
        set(value) {
            // Blank strings are treated as null and remove the key instead of storing an empty id.
            val id = if (value.isNullOrBlank()) null else value
            if (id != null) {
                prefs.edit().putString(KEY_USER_MODEL_ID, id).apply()
            } else {
                prefs.edit().remove(KEY_USER_MODEL_ID).apply()
            }
        }
    override var user: HCUser?
        get() = prefs.getString(KEY_USER, null)
            ?.let { gson.fromJson(it, HCUser::class.java) }
        set(value) {
            // Writing null is ignored and the previous user stays; it is removed only by clear.
            value?.run {
                prefs.edit()
                    .putString(KEY_USER, gson.toJson(this))
                    .apply()
            }
        }

    override fun getDeviceInfo(): Pair<Int, Boolean> {
        // The live flag reads false when the key is absent.
        return deviceId to prefs.getBoolean(KEY_DEVICE_ID_LIVE, false)
    }

    override fun clear(all: Boolean) {
        if (all) {
            prefs.edit().clear().apply()
        } else {
            // Device id and its live flag survive this partial clear.
            prefs.edit()
                .remove(KEY_USER)
                .remove(KEY_USER_ID)
                .remove(KEY_USER_MODEL_ID)
                .remove(KEY_CHAT_SCREEN)
                .remove(KEY_LAST_CHAT)
                .remove(KEY_LAST_BROADCAST)
                .apply()
        }
    }

    override fun clearUserModelId() {
        // Goes through the setter, so the key is removed.
        userModelId = null
    }
}
