/*
 * Persists access and refresh tokens in SharedPreferences as Gson JSON, keyed by a prefix plus a
 * domain, and records the domain of the last save under its own key. Reads go through that
 * last-user key, so a token is found only after storeToken has recorded its domain. Registration
 * data is one JSON string independent of any domain.
 */
package com.synevik.library.repository.session.storage

import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.synevik.library.repository.models.local.InitModel

internal class SharedPrefsTokenStorage(
    private val sp: SharedPreferences,
    private val gson: Gson
) : TokenStorage {

    override fun getAccessToken(): AuthToken? {
        return loadToken(KEY_TOKEN)
    }

    override fun getRefreshToken(): AuthToken? {
        return loadToken(KEY_REFRESH_TOKEN)
    }

    override fun clearToken() {
        // Does nothing when no last user is recorded; otherwise removes only that domain's access
        // token, leaving the refresh token and last user in place.
        clearToken(loadLastUser() ?: return)
    }

    override fun getRegistration(): InitModel? {
        val json = sp.getString(KEY_REGISTRATION_DATA, null) ?: return null
        return gson.fromJson(JsonReader(json.byteInputStream().bufferedReader()), InitModel::class.java)
    }

    fun clearToken(domain: String) {
        removeKey(domain, KEY_TOKEN)
    }

    override fun clearSession(domain: String?) {
        val userDomain = domain ?: loadLastUser()
        try {
            // Removes the last-user and email entries and both tokens of the domain in one
            // asynchronous apply; failures are only printed.
            sp.edit()
                .remove(KEY_LAST_USER)
                .remove(KEY_EMAIL)
                .remove(KEY_TOKEN + userDomain)
                .remove(KEY_REFRESH_TOKEN + userDomain)
                .apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun saveRegistration(model: InitModel?) {
        sp.edit()
            .putString(KEY_REGISTRATION_DATA, gson.toJson(model))
            .apply()
    }

    override fun saveToken(domain: String, token: AuthToken) {
        storeToken(domain, KEY_TOKEN, token)
    }

    override fun saveRefreshToken(domain: String?, token: AuthToken) {
        // An explicit domain wins; otherwise the last user is used, and with neither the token is
        // dropped without notice.
        val lastUser = domain ?: loadLastUser() ?: return
        storeToken(lastUser, KEY_REFRESH_TOKEN, token)
    }

    private fun removeKey(domain: String, key: String) {
        sp.edit().remove(key + domain).apply()
    }

    private fun storeToken(domain: String, key: String, token: AuthToken) {

        // A token without an owner is bound to the domain it is stored under
        if (token.owner.isNullOrBlank()) {
            token.owner = domain
        }

        // Writing the token and last user in one edit keeps later loads pointed at the domain just
        // saved, e.g. saving under "a" makes getAccessToken read "key_token_a".
        sp.edit {
            putString(key + domain, gson.toJson(token))
            putString(KEY_LAST_USER, domain)
        }
    }

    private fun loadToken(key: String): AuthToken? {
        val lastUser = loadLastUser() ?: return null
        val json = sp.getString(key + lastUser, null) ?: return null
        return gson.fromJson(JsonReader(json.byteInputStream().bufferedReader()), AuthToken::class.java)
    }

    private fun loadLastUser(): String? {
        return sp.getString(KEY_LAST_USER, null)
    }

    companion object {

        private const val KEY_TOKEN = "key_token_"
        private const val KEY_REFRESH_TOKEN = "key_refresh_token_"

        private const val KEY_LAST_USER = "last_user"
        private const val KEY_EMAIL = "user_email"
        private const val KEY_REGISTRATION_DATA = "registration_data"
    }
}
