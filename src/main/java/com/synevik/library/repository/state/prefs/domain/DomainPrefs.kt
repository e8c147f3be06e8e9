/*
 * Stores a nullable domain string that callers read and overwrite.
 */
package com.synevik.library.repository.state.prefs.domain

internal interface DomainPrefs {

    var domain: String?
}
