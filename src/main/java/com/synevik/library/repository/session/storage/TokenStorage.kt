/*
 * Declares reading, saving and clearing of access and refresh tokens per domain, plus saving and
 * reading registration data, with nullable results.
 */
package com.synevik.library.repository.session.storage

import com.synevik.library.repository.models.local.InitModel

internal interface TokenStorage {

    fun getAccessToken(): AuthToken?

    fun getRefreshToken(): AuthToken?

    fun clearToken()

    fun getRegistration(): InitModel?

    fun clearSession(domain: String?)

    fun saveRegistration(model: InitModel?)

    fun saveToken(domain: String, token: AuthToken)

    fun saveRefreshToken(domain: String?, token: AuthToken)
}
