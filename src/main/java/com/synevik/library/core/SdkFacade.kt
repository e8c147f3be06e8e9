/*
 * Exposes the SDK's public calls. State and session work goes to an injected SyneVikViewModel,
 * while the screen-opening calls start SDK activities directly from the stored context, using
 * NEW_TASK, EXCLUDE_FROM_RECENTS and custom enter and exit animations. The manager is resolved
 * lazily, on first use, from SyneVik's own Koin application rather than any global one.
 */
package com.synevik.library.core

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import app.FragmentAnimations
import app.chat.updates.ChatsListFragment
import app.chat.screen.ChatFragment
import app.synevik.extensions.sendPushMessage
import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.ui.screens.knowledge_base.article.HcKbArticleActivity
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Thin wrapper that forwards public SDK calls to SyneVikViewModel and starts SDK screens from the
 * given context.
 */
internal class SdkFacade(private val context: Context) : KoinComponent {

    /**
     * Points every inject in this class at SyneVik.koinApp.
     */
    override fun getKoin(): Koin = SyneVik.koinApp.koin

    /**
     * Resolved lazily on first access, so SyneVik.koinApp must be set up before any method that
     * touches the manager.
     */
    private val manager: SyneVikViewModel by inject()

    /**
     * Options are saved before the main screen opens. The callback succeeds before startActivity
     * is called, so success does not mean the screen is showing.
     */
    fun initialize(options: HCOptions?,
                   callback: Callback<Any?>? = null) {
        manager.saveOptions(options)
        openMainScreen(callback)
    }

    fun connect(callback: Callback<Any?>?) {
        manager.restoreSession(callback)
    }

    fun authenticate(organisation: String,
                     appId: Int,
                     secret: String,
                     user: HCUser?,
                     callback: Callback<Any?>?,
                     options: HCOptions?) {
        manager.init(
            organization = organisation,
            id = appId,
            secret = secret,
            user = user,
            callback = callback,
            options = options
        )
    }

    fun trackEvent(eventName: String,
                   params: Map<String, Any>?,
                   callback: Callback<Any?>?) {
        manager.trackEvent(
            eventName = eventName,
            properties = params,
            callback = callback
        )
    }

    fun logout(callback: Callback<Any?>? = null) {
        manager.logout(callback)
    }

    val isSdkAvailable: Boolean
        get() = ChatsListFragment.isFeatureEnabled()

    val isAnalyticsAvailable: Boolean
        get() = ChatFragment.isEnabled()

    fun isReady(): Boolean {
        return manager.getState() == SyneVik.State.READY
    }

    fun registerUnreadCountListener(callback: Callback<Int>) {
        manager.getUnreadChatsCount(callback)
    }

    fun setUser(user: HCUser?, callback: Callback<HCUser>?) {
        // The wrapper lets a null callback pass through, so the manager always receives a non-null
        // Callback.
        manager.updateUser(user, UserCallbackWrapper(callback))
    }

    fun getUser(): HCUser? {
        return manager.getCurrentUser()
    }

    fun getTheme(): HCTheme {
        return manager.getTheme()
    }

    fun getState(): SyneVik.State {
        return manager.getState()
    }

    /**
     * Despite the name, this registers the push token (read from Firebase) by re-posting the
     * current user, and returns nothing.
     */
    fun isPushEnabled(pushToken: String?, isFcmToken: Boolean) {
        manager.updateUser(manager.getCurrentUser(), null)
    }

    fun sendPushMessage(message: RemoteMessage, extraIntent: List<Intent>?) {
        context.sendPushMessage(message, extraIntent)
    }

    fun openArticle(articleId: Int) {
        // NEW_TASK allows starting from a context that is not an Activity, such as the application
        // context.
        val intent = HcKbArticleActivity.createIntent(context, articleId)
            .also { it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS }
        val options = ActivityOptions.makeCustomAnimation(
            context, FragmentAnimations.enterAnimation, FragmentAnimations.exitAnimation)
        context.startActivity(intent, options.toBundle())
    }

    fun getVisitorId(): String? {
        return manager.getLastChatUrl()
    }

    fun stopSession() {
        manager.sendCloseBroadcast()
    }

    private fun openMainScreen(callback: Callback<Any?>?) {
        callback?.onSuccess(null)
        val intent = SyneVikMainActivity.createIntent(context)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        val options = ActivityOptions.makeCustomAnimation(
            context, FragmentAnimations.enterAnimation, FragmentAnimations.exitAnimation)
        context.startActivity(intent, options.toBundle())
    }

    /**
     * Forwards both outcomes to the wrapped callback and ignores them when that callback is null.
     */
    private class UserCallbackWrapper(private val callback: Callback<HCUser>?) : Callback<HCUser>() {

        override fun onSuccess(result: HCUser) {
            callback?.onSuccess(result)
        }

        override fun onError(message: String) {
            callback?.onError(message)
        }

    }

}
