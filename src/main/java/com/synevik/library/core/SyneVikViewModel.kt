/*
 * Acts as the chat library's central controller: it turns public calls such as init,
 * restoreSession, sendMessage, trackEvent and logout into repository and sender work run in
 * coroutines, and reports results through callbacks. It registers itself as a listener on the
 * messages sender and the socket repository, so server pushes about blocking, chat visibility, new
 * chats and counters come back into it. Each status change goes through setState, which keeps the
 * previous state and sends the new one out through the app context. After a successful
 * initialization a single 30-second ping loop runs until logout cancels it.
 */
package com.synevik.library.core

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.util.Log
import base.BaseViewModel
import app.config.RemoteConfig
import app.synevik.extensions.clearNotifications
import app.synevik.extensions.sendEvent
import app.synevik.extensions.sendState
import app.log.AppLogger
import app.push.NotificationServiceHelper
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.repository.Repository
import com.synevik.library.repository.messages.MessagesSender
import com.synevik.library.repository.storage.messages.models.Message
import com.synevik.library.repository.models.local.InitModel
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.socket.TypingUser
import com.synevik.library.repository.models.socket.new_api.MessageSocketEdit
import com.synevik.library.repository.models.socket.new_api.MessagesSocketDeleted
import com.synevik.library.repository.models.socket.new_api.SChatChanged
import com.synevik.library.repository.models.socket.new_api.SSettings
import com.synevik.library.repository.models.socket.new_api.SUnreadChatsCount
import com.synevik.library.repository.models.socket.new_api.SUnreadMessagesCount
import com.synevik.library.repository.models.socket.new_api.application.SApplicationSettings
import com.synevik.library.repository.models.socket.new_api.onliner.SUserChanged
import com.synevik.library.repository.socket.SocketRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.NonCancellable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

internal class SyneVikViewModel(private val appContext: Context, repository: Repository, private val messagesSender: MessagesSender) : BaseViewModel(appContext, repository),
    MessagesSender.MessagesListener,
    SocketRepository.SocketListener,
    KoinComponent {

    /**
     * Holds the only ping loop; startPing creates it only while this is null, and logout resets it
     * so a later initialization can start a new one.
     */
    private var pingJob: Job? = null
    // Состояния hc
    private var previousState = SyneVik.State.IDLE
    /**
     * Both fields start at IDLE; previousState lets onChatEnabledChanged restore the state that
     * was current before the chat was hidden.
     */
    private var state = previousState

    /**
     * Registering here means that from construction on, sender results and socket events reach the
     * override methods below.
     */
    init {
        messagesSender.addListener(this)
        repository.socketRepository.addListener(this)
    }

    fun getState(): SyneVik.State {
        return state
    }

    // изменение состояния, прошлое состояние пишется в previousState
    private fun setState(newState: SyneVik.State) {
        // Recording the old value before overwriting is what makes previousState hold exactly one
        // step of history.
        previousState = state
        state = newState
        appContext.sendState(newState)
    }

    fun getTheme(): HCTheme {
        return getOptions().theme
    }

    fun getCurrentUser(): HCUser? = repository.user

    fun getUnreadChatsCount(callback: Callback<Int>) {
        // если юзер не инициализирован или заблокирован, значит, вызывать методы нельзя. Возвращаем 0
        if ( ! (repository.isCustomerInitialized && ! isUserBlocked())) {
            Log.w("HCLog", "Can't get unread chats count. User is not created or blocked. Return 0")
            callback.onSuccess(0)
            return
        }

        // The callback runs from the coroutine, after the repository call returns or fails, and
        // never on both paths.
        launch {
            try {
                callback.onSuccess(repository.getUnreadChatsCount())
            } catch (e: Exception) {
                callback.onError(e.localizedMessage ?: "unknown error")
            }
        }

    }

    // ссылка на последний чат
    fun getLastChatUrl(): String? {
        // Either missing piece, chat id or domain, makes the whole result null rather than a
        // partial link.
        val chatId = repository.lastChatId ?: return null
        val domain = repository.domainRepository.domain ?: return null
        val chatUrl = "https://${domain}.synevik.com/v2/chats/${chatId}"
        return chatUrl
    }

    private fun isAppInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list counts as background; otherwise it needs a process with this package
        // name at foreground importance.
        val appProcesses = activityManager.runningAppProcesses ?: return false
        val packageName = context.packageName

        return appProcesses.any {
            it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    it.processName == packageName
        }
    }

    private fun startPing() {
        // The remote flag is checked only when the loop is started, not on each pass.
        if (!RemoteConfig.allowPing) return

        // The inner try keeps one failed ping from ending the loop; a background app skips the
        // ping but keeps looping.
        if (pingJob == null) pingJob = launch {
            try {
                while (true) {
                    if (isAppInForeground(appContext)) {
                        // пингуем только созданного и не заблокированного юзера
                        if (!repository.isCustomerBlocked && repository.isCustomerInitialized) {
                            try {
                                repository.startOnlinePing()
                                AppLogger.logDebug("PING", "pong")
                            } catch (e: Exception) { AppLogger.logException("PING", e) }
                        }
                    } else {
                        AppLogger.logDebug("PING", "App is in BG:"+appContext.packageName+" ")
                    }
                    // 30000 ms gives one ping attempt roughly every 30 seconds while the loop
                    // lives.
                    delay(30000L)
                }
            } catch (e: Exception) { AppLogger.logException("PING", e) }
        }
    }

    //region initialization
    // инициализация
    fun init(organization: String, id: Int, secret: String, user: HCUser?, callback: Callback<Any?>? = null, options: HCOptions? = null, isRestoring: Boolean = false) {
        // An explicitly passed user wins; with null, the user already stored in the repository is
        // used, and it can also be null.
        val initModel = InitModel(organization, id, secret)
        val user = user ?: getCurrentUser()

        launch {
            // restoreSession passes true so the stored init data and options are reused as they
            // are, not written again.
            if (! isRestoring) {
                repository.saveInitData(initModel)
                repository.saveOptions(options)
            }
            runInitialization(user, callback)
            return@launch
        }
    }

    /**
     * Runs in a fixed order: LOADING, application data, organization socket, then user
     * registration and the user socket only when a user exists, then the callback, ping and READY.
     */
    private suspend fun runInitialization(user: HCUser?, callback: Callback<Any?>?) {
        setState(SyneVik.State.LOADING)
        try {
            // получаем данные приложения
            repository.loadApplicationData()
            // подписка на сокет организации
            repository.subscribeOrganizationSocket()
            if (user != null) {
                // A non-blank userId marks the user as identified, which is passed on to the
                // repository update.
                val hasExternalId = !user.userId.isNullOrBlank()
                registerDeviceOrUpdate(user, hasExternalId, null)
                repository.subscribeSocket() // подписываемся на сокет
            }

            // The callback reports success before the state moves to READY, so listeners of both
            // can see them in that order.
            callback?.onSuccess(Any())
            startPing()

            setState(SyneVik.State.READY)
            // A hidden chat ends HIDDEN, with READY as the state that onChatEnabledChanged returns
            // to once the chat is shown again.
            if (!repository.isChatVisible) setState(SyneVik.State.HIDDEN)
        } catch (e: Exception) {
            // The exception text chooses the error state, so the "user_blocked" message thrown by
            // registerDeviceOrUpdate becomes ERROR_BLOCKED_USER and any other failure becomes
            // ERROR_INITIALIZATION.
            val message = e.localizedMessage ?: "application: unknown error"
            Log.e("HCLog", "Initialization error: $message")
            callback?.onError(message)

            setState(if (message == "user_blocked") SyneVik.State.ERROR_BLOCKED_USER else SyneVik.State.ERROR_INITIALIZATION)
        }
    }
    /**
     * Throws instead of reporting the failure itself, so each caller decides how the failure
     * surfaces: runInitialization through state and callback, updateUser through its callback,
     * sendMessage through the log.
     */
    private suspend fun registerDeviceOrUpdate(user: HCUser? = null, wasIdentified: Boolean = false, callback: Callback<HCUser>? = null) {
            val userResponse = repository.updateUser(
                getUserData(user).deviceOut
                ,wasIdentified
            ) ?: throw Exception("Can't update user. User data is null.")

            // The blocked check runs after the update, so it uses the user data the update just
            // stored.
            if (isUserBlocked()) {
                setState(SyneVik.State.ERROR_BLOCKED_USER)
                throw Exception("user_blocked")
            }

            // A successful update clears an earlier error state, for example after a failed
            // initialization, so the library can be used again.
            if (state.isError()) {
                setState(SyneVik.State.READY)
            }

            repository.checkCustomerHaveChats()
            callback?.onSuccess(userResponse)
    }
    //endregion

    fun updateUser(user: HCUser?, callback: Callback<HCUser>?) {
        // Launched under NonCancellable, so cancelling the view model scope does not cancel a
        // started update.
        launch(NonCancellable) {
            try {
                registerDeviceOrUpdate(user, wasIdentified = false, callback = callback)
            } catch (e: Exception) {
                callback?.onError(e.localizedMessage ?: "unknown error")
            }
        }
    }

    // отправка события
    fun trackEvent(eventName: String, properties: Map<String, Any>?, callback: Callback<Any?>?) {
        // события нельзя передавать, если не инициализирован юзер
        if ( ! repository.isCustomerInitialized ) return

        launch(NonCancellable) {
            try {
                val response = repository.sendCustomerEvent(eventName, properties)
                callback?.onSuccess(response)
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onError(e.localizedMessage ?: "Can't track event. Something went wrong.")
            }
        }
    }

    // отправка сообщения
    fun sendMessage(message: String?, startNewChat: Boolean) {
        if (message == null) return

        // Failures here are only logged; the caller gets no callback, and onError from the sender
        // is what raises an error event.
        launch {
            try {
                // если юзер не зарегистрирован — регистрируем
                if (repository.user == null) {
                    registerDeviceOrUpdate()
                }

                // With startNewChat true, chatId is null and the message goes out without a chat
                // id; otherwise it goes to the last saved chat.
                val chatId = repository.lastChatId.takeIf { !startNewChat }
                messagesSender.sendTextMessage(chatId, message)
            } catch (e: Exception) {
                AppLogger.logError("sendMessage", e.localizedMessage ?: e.stackTrace)
            }
        }
    }

    fun saveOptions(options: HCOptions?) {
        launch(NonCancellable) {
            repository.saveOptions(options)
        }
    }

    fun logout(callback: Callback<Any?>?) {
        // Notifications are cleared and LOADING is set at once, before the repository work starts.
        appContext.clearNotifications()
        setState(SyneVik.State.LOADING)
        launch(NonCancellable) {
            try {
                repository.logout()
                val notificationServiceHelper = NotificationServiceHelper()
                notificationServiceHelper.deleteToken()
            } catch (e: Exception) {
                AppLogger.logError("logout", e.localizedMessage ?: e.stackTrace)
            } finally {
                pingJob?.cancel()
                pingJob = null
                callback?.onSuccess(null)
                setState(SyneVik.State.READY)
            }
        }
    }

    //region изменения из сокета
    fun isUserBlocked(): Boolean {
        return getCurrentUser()?.blocked == true
    }

    override fun onCustomerChanged(userChangedData: SUserChanged) {
        // Events that do not set the blocked flag change nothing here.
        if (userChangedData.isBlockedSet) {
            repository.setUserBlocked(userChangedData.isUserBlocked)
            // разблокировка
            if ( ! userChangedData.isUserBlocked ) {
                // Initialization reruns only when the user was actually held in
                // ERROR_BLOCKED_USER; an unblock in any other state only updates the stored flag.
                if (state == SyneVik.State.ERROR_BLOCKED_USER) launch { runInitialization(repository.user, callback = null) }
            } else {  // блокировка
                setState(SyneVik.State.ERROR_BLOCKED_USER)
            }
        }
    }

    override fun onChatEnabledChanged(settings: SSettings) {
        repository.chatVisibility = settings.chatVisible
        // Only a change of visibility changes the state: shown again, it returns to the state it had
        // before it was hidden.
        if (settings.chatVisible == (state == SyneVik.State.HIDDEN)) setState(if (settings.chatVisible) previousState else SyneVik.State.HIDDEN)
    }

    override fun onChatCreated(chatData: NChatData) {
        // The event carries the last message text, or an empty string when the chat has none.
        appContext.sendEvent(SyneVik.Event.MESSAGE_SENDING, eventData = mapOf("data" to chatData.lastMessage?.text.orEmpty()))
        // Saving the chat id here is what lets sendMessage continue this chat and getLastChatUrl
        // build its link.
        repository.saveLastChatId(chatData.id, chatData.isBroadcastChat)
    }

    override fun onMessageSent(message: NMessage?) {
        appContext.sendEvent(SyneVik.Event.MESSAGE_SENDING, eventData = mapOf("data" to message?.text.orEmpty()))
        if (message != null) {
            // A null message still sends the event, with empty text, but leaves the saved chat id
            // unchanged.
            repository.saveLastChatId(message.chat, message.isBroadcastChatMessage())
        }
    }

    override fun onNavCountersChanged(data: SUnreadChatsCount) {
        // The count is sent as a string under the UNREAD_CHATS key.
        appContext.sendEvent(SyneVik.Event.ON_UNREAD_COUNT_CHANGED, eventData = mapOf("UNREAD_CHATS" to "${data.count}"))
    }

    override fun onError(messageCode: String) {
        // Reuses the sending event; receivers tell a failure apart by the "error" key in place of
        // "data".
        appContext.sendEvent(SyneVik.Event.MESSAGE_SENDING, eventData = mapOf("error" to "error_message_sending"))
    }

    override fun getKoin(): Koin {
        // Dependencies for this component are resolved from the library's own Koin application,
        // not from a global default.
        return SyneVik.koinApp.koin
    }

    override fun onLogout() {
        super.onLogout()
        Log.w("onLogout", "onLogout called")
        // The success callback sets READY again after logout's finally block has already set it.
        logout(object : Callback<Any?>() {
            override fun onSuccess(data: Any?) {
                setState(SyneVik.State.READY)
            }

            override fun onError(error: String) {
                AppLogger.logDebug("HCLog", error)
            }
        })
    }

    fun restoreSession(callback: Callback<Any?>? = null) {
        // Restores only when both the init data and the user are stored. Otherwise the callback
        // gets an error.
        val initData = repository.initData
        val user = repository.user
        if (initData == null || user == null) {
            callback?.onError("no session to restore")
            return
        }
        // Options are not passed, so this init starts with none and relies on the stored ones,
        // since isRestoring skips saving.
        init(initData.organization, initData.id, initData.secret, user, callback, isRestoring = true)
    }

    fun sendCloseBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered in this process for the
        // "HC_BROADCAST" action receive the close type.
        val intent = Intent("HC_BROADCAST")
        intent.putExtra("type", "close")
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }
    //endregion

    // region прочие методы слушателей
    override fun onMessageEdited(message: MessageSocketEdit) {
        // These listener methods pass straight to the inherited implementation and add no handling
        // of their own.
        super.onMessageEdited(message)
    }

    override fun onChatDeleted(chat: NChatData) {
        super.onChatDeleted(chat)
    }

    override fun onUnreadMessagesCountChanged(unread: SUnreadMessagesCount) {
        super.onUnreadMessagesCountChanged(unread)
    }

    override fun onMessagesRead(teamId: Int, messagesIds: List<Int>) {
        super.onMessagesRead(teamId, messagesIds)
    }

    override fun onChatChanged(chat: SChatChanged) {
        super.onChatChanged(chat)
    }

    override fun onMessageAdded(message: NMessage) {
        super.onMessageAdded(message)
    }

    override fun onChatAdded(chat: NChatData) {
        super.onChatAdded(chat)
    }

    override fun onAgentChanged(changed: SUserChanged) {
        super.onAgentChanged(changed)
    }

    override fun onTeamOnlineChanged(data: SSettings) {
        super.onTeamOnlineChanged(data)
    }

    override fun onTypingUser(user: TypingUser) {
        super.onTypingUser(user)
    }

    override fun onMessagesDeleted(messages: MessagesSocketDeleted) {
        super.onMessagesDeleted(messages)
    }

    override fun onApplicationSettingsChanged(message: SApplicationSettings) {
        // The new application settings replace the stored ones without calling the inherited
        // handler.
        repository.applicationsSettings = message
    }

    override fun onMessagesLoaded(messages: List<Message>) {
        super.onMessagesLoaded(messages)
    }
    // endregion

    companion object
}
