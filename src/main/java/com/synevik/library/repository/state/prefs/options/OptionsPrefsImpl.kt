/*
 * Keeps options and feature flags in SharedPreferences. Options and application attributes are
 * stored as Gson JSON strings, and the flags are stored as plain booleans. Every write uses apply,
 * so it is written asynchronously.
 */
package com.synevik.library.repository.state.prefs.options

import android.content.SharedPreferences
import com.google.gson.Gson
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.repository.models.remote.application.AppAttributes

internal class OptionsPrefsImpl(
    private val prefs: SharedPreferences,
    private val gson: Gson
) : OptionsPrefs {

    private companion object {
        const val KEY_OPTIONS_DATA = "options_data"
        const val KEY_ATTACHMENTS = "attachments"
        const val KEY_CHAT_RATING = "chat_rating"
        const val KEY_BRANDING = "branding"
        const val KEY_APPLICATION_DATA = "application_data"
    }

    override var options: HCOptions?
        get() = prefs.getString(KEY_OPTIONS_DATA, null)
            ?.let { str ->
                try {
                    // After parsing, a missing theme is replaced by a default built theme, and the
                    // theme is then invalidated before the options are returned.
                    gson.fromJson(str, HCOptions::class.java)?.apply {
                        theme = theme ?: HCTheme.Builder().build()
                        theme?.invalidate()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        set(value) {
            // Writing null is ignored, so the previous options stay stored; only clearAll removes
            // them.
            value ?: return
            prefs.edit()
                .putString(KEY_OPTIONS_DATA, gson.toJson(value))
                .apply()
        }
    override var hasAttachments: Boolean
        get() = prefs.getBoolean(KEY_ATTACHMENTS, false)
        set(value) {
            prefs.edit().putBoolean(KEY_ATTACHMENTS, value).apply()
        }
    override var isChatRating: Boolean
        get() = prefs.getBoolean(KEY_CHAT_RATING, true)
        set(value) {
            prefs.edit().putBoolean(KEY_CHAT_RATING, value).apply()
        }
    override var isBranding: Boolean
        get() = prefs.getBoolean(KEY_BRANDING, false)
        set(value) {
            prefs.edit().putBoolean(KEY_BRANDING, value).apply()
        }

    override fun setAppAttributes(data: AppAttributes?) {
        // Null removes the stored attributes, and a non-null value replaces them with its JSON.
        if (data == null)
            prefs.edit().remove(KEY_APPLICATION_DATA).apply()
        else
            prefs.edit()
                .putString(KEY_APPLICATION_DATA, gson.toJson(data))
                .apply()
    }

    override fun clearAll() {
        // Removes every key in this SharedPreferences, not only the keys listed above.
        prefs.edit().clear().apply()
    }
}
