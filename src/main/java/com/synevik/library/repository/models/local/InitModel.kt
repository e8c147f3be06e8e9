/*
 * Holds organization, numeric id and secret, stored as JSON by SharedPrefsTokenStorage.
 */
package com.synevik.library.repository.models.local

internal data class InitModel(
    var organization: String,
    var id: Int,
    var secret: String
)
