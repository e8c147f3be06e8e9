package com.synevik.library.core

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import app.FragmentAnimations
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.koin.core.KoinApplication

/**
 * The chat SDK's public entry point. Its init, user, event, unread-count and logout calls forward
 * to SyneVikViewModel and join as that view model's dependencies compile.
 */
object SyneVik {

    enum class State {
        IDLE, LOADING, HIDDEN, READY, ERROR_INITIALIZATION, ERROR_BLOCKED_USER;

        fun isError(): Boolean = this == ERROR_INITIALIZATION || this == ERROR_BLOCKED_USER
    }

    enum class Event {
        MESSAGE_SENDING, ON_ANY_OTHER_URL, ON_FIREBASE_NOTIFICATION, ON_UNREAD_COUNT_CHANGED, SCREEN_OPENED, SCREEN_CLOSED
    }

    enum class Screen {
        CHATS_LIST, PRE_CHAT_FORM
    }

    // The SDK's own Koin application, apart from any Koin the host app starts; init starts it.
    private var koin: KoinApplication? = null

    @get:JvmName("koinApplication")
    val koinApp: KoinApplication
        get() = koin ?: throw IllegalStateException("SyneVik.init has not been called")

    @JvmStatic
    fun getKoinApp(): KoinApplication = koinApp

    /**
     * Opens the SDK's main screen over the given context.
     */
    @JvmStatic
    fun showChatScreen(context: Context) {
        val intent = SyneVikMainActivity.createIntent(context)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        val options = ActivityOptions.makeCustomAnimation(
            context, FragmentAnimations.enterAnimation, FragmentAnimations.exitAnimation)
        context.startActivity(intent, options.toBundle())
    }
}
