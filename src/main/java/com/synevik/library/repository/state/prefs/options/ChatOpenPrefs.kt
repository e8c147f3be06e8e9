/*
 * Exposes whether a chat should be marked read when opened.
 */
package com.synevik.library.repository.state.prefs.options

interface ChatOpenPrefs {
    val isReadChatOnOpen: Boolean
}
