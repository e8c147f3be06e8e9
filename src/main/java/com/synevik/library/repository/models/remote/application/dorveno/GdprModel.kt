/*
 * Decides whether a GDPR link is enabled for the current connectivity.
 */
package com.synevik.library.repository.models.remote.application.dorveno

class GdprModel (
    val isEnabled: Boolean = true,
    val isEnabledOffline: Boolean = true,
    val url: String? = null
) {
    fun getEnabledState(isOnline: Boolean): Boolean {
        return when {
            // An enabled switch still needs a non-blank url; for example, online with isEnabled
            // false gives false.
            isOnline && isEnabled -> !url.isNullOrBlank()
            isOnline.not() && isEnabledOffline -> !url.isNullOrBlank()
            else -> false
        }
    }
}
