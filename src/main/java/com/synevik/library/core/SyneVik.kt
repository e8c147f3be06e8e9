/*
 * Gives host apps one static surface over the chat SDK. init builds a private Koin application and
 * a single SdkFacade, and nearly every other call is forwarded to that facade. Both live in
 * nullable fields that only init fills, so forwarded calls throw IllegalStateException until init
 * has run. Later init calls reuse the existing graph and facade and only authenticate again.
 * showChatScreen does not go through the facade and starts the main activity itself.
 */
package com.synevik.library.core

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import app.FragmentAnimations
import app.di.ApiModule
import app.di.AppModule
import app.di.AppModules
import app.di.ChatStoreModule
import app.di.DataModule
import app.di.databaseModule
import app.di.deviceModule
import app.di.primaryBaseUrl
import app.di.secondaryBaseUrl
import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/**
 * The chat SDK's public entry point. It keeps its own Koin application, apart from any Koin the
 * host app starts, and forwards every call through its one SdkFacade.
 */
object SyneVik {

    /**
     * The facade reports this state. isError groups the two failure states so a caller can test
     * both with one call.
     */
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

    /**
     * Null until the first init and never replaced afterwards, so later init calls keep the first
     * graph.
     */
    private var koin: KoinApplication? = null
    /**
     * Created on the first init with the application context, then reused by every later call.
     */
    private var facade: SdkFacade? = null

    /**
     * JvmName lets Java reach the getter as koinApplication(). Before init it throws instead of
     * returning null.
     */
    @get:JvmName("koinApplication")
    val koinApp: KoinApplication
        get() = koin ?: throw IllegalStateException("SyneVik.init has not been called")

    @JvmStatic
    fun getKoinApp(): KoinApplication = koinApp

    private fun facade(): SdkFacade = facade ?: throw IllegalStateException("SyneVik.init has not been called")

    /**
     * Starts the SDK's Koin graph once, then loads the application and registers the user with
     * the chat backend of the organisation.
     */
    @JvmStatic
    @JvmOverloads
    fun init(
        context: Context,
        organization: String,
        appId: Int,
        secret: String,
        user: HCUser? = null,
        callback: Callback<Any?>? = null,
        options: HCOptions? = null
    ) {
        // The graph is built only on the first call. Later calls, even with another context, leave
        // it unchanged.
        if (koin == null) {
            // These are set before the graph is built. Repository.getKbArticle later reads
            // knowledgeBaseUrl to form article links.
            AppModules.baseUrl = secondaryBaseUrl
            AppModules.knowledgeBaseUrl = primaryBaseUrl
            // Definition groups that register themselves on a module receiver are collected into
            // one extra module here.
            val storage = module {
                DataModule.registerDefinitions(this)
                ApiModule.registerApi(this)
                ChatStoreModule.registerRepository(this)
                AppModule.defineDependencies(this)
            }
            koin = koinApplication {
                // Using the application context means the graph never holds an Activity.
                androidContext(context.applicationContext)
                modules(
                    AppModules.NetworkModule.koinModule, AppModules.RepositoryModule.koinModule,
                    databaseModule, deviceModule, storage
                )
            }
        }
        // The facade outlives init calls, so authenticate below runs on every call with the new
        // credentials, user and options.
        if (facade == null) facade = SdkFacade(context.applicationContext)
        facade().authenticate(organization, appId, secret, user, callback, options)
    }

    @JvmStatic
    fun getState(): State = facade().getState()

    @JvmStatic
    fun getUser(): HCUser? = facade().getUser()

    @JvmStatic
    @JvmOverloads
    fun updateUser(user: HCUser?, callback: Callback<HCUser>? = null) = facade().setUser(user, callback)

    @JvmStatic
    @JvmOverloads
    fun trackEvent(eventName: String, properties: Map<String, Any>? = null, callback: Callback<Any?>? = null) =
        facade().trackEvent(eventName, properties, callback)

    @JvmStatic
    fun getUnreadChatsCount(callback: Callback<Int>) = facade().registerUnreadCountListener(callback)

    @JvmStatic
    @JvmOverloads
    fun logout(callback: Callback<Any?>? = null) = facade().logout(callback)

    @JvmStatic
    @JvmOverloads
    fun connect(callback: Callback<Any?>? = null) = facade().connect(callback)

    @JvmStatic
    fun isPushEnabled(pushToken: String?, isFcmToken: Boolean) = facade().isPushEnabled(pushToken, isFcmToken)

    @JvmStatic
    @JvmOverloads
    fun sendPushMessage(message: RemoteMessage, extraIntent: List<Intent>? = null) = facade().sendPushMessage(message, extraIntent)

    @JvmStatic
    fun openArticle(articleId: Int) = facade().openArticle(articleId)

    @JvmStatic
    fun getVisitorId(): String? = facade().getVisitorId()

    @JvmStatic
    fun stopSession() = facade().stopSession()

    /** Saves the options and opens the SDK's main screen. */
    @JvmStatic
    @JvmOverloads
    fun initialize(options: HCOptions?, callback: Callback<Any?>? = null) = facade().initialize(options, callback)

    /**
     * Opens the SDK's main screen over the given context.
     */
    @JvmStatic
    fun showChatScreen(context: Context) {
        val intent = SyneVikMainActivity.createIntent(context)
        // NEW_TASK is required when the context is not an Activity. EXCLUDE_FROM_RECENTS keeps the
        // chat screen out of the recents list.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        // The custom enter and exit animations travel as the launch options bundle.
        val options = ActivityOptions.makeCustomAnimation(
            context, FragmentAnimations.enterAnimation, FragmentAnimations.exitAnimation)
        context.startActivity(intent, options.toBundle())
    }
}
