/*
 * Reads the read-on-open flag from SharedPreferences and returns true when the key is absent. This
 * class never writes it.
 */
package com.synevik.library.repository.state.prefs.options

import android.content.SharedPreferences
import com.google.gson.Gson

internal class ChatOpenPrefsImpl(
    private val prefs: SharedPreferences,
    gson: Gson
) : ChatOpenPrefs {

    private companion object {
        const val KEY_READ_CHAT_ON_OPEN = "shouldReadChatOnOpen"
    }

    override val isReadChatOnOpen: Boolean
        get() = prefs.getBoolean(KEY_READ_CHAT_ON_OPEN, true)

}
