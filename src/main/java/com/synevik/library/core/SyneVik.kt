package com.synevik.library.core

import android.content.Context

/**
 * Placeholder for the chat SDK's entry point, only so the app's screens that offer the chat
 * button compile before the chat SDK lands. The chat SDK's own SyneVik replaces this file whole.
 */
object SyneVik {
    @JvmStatic
    fun showChatScreen(context: Context) {
    }
}
