/*
 * Keeps the domain in SharedPreferences under one key. Reads give null when it is unset.
 */
package com.synevik.library.repository.state.prefs.domain

import android.content.SharedPreferences

internal class DomainPrefsImpl(private val prefs: SharedPreferences) : DomainPrefs {

    private companion object {
        const val KEY_DOMAIN = "domain"
    }

    override var domain: String?
        get() = prefs.getString(KEY_DOMAIN, null)
        set(value) {
            // With SharedPreferences, putting null removes the key.
            prefs.edit().putString(KEY_DOMAIN, value).apply()
        }

}
