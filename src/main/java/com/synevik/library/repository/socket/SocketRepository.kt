/*
 * Keeps three Socket.IO connections (messaging, typing and onliner), subscribes them to server
 * events whose names are built from the domain, user and application ids, and passes each decoded
 * payload to the registered SocketListener objects. The expected order is connect(domain,
 * applicationId), which opens the typing and onliner sockets, then initialize(), which opens the
 * messaging socket and subscribes customer events on the typing socket; disconnect() later closes
 * the messaging side only. Every incoming event passes through a private Emitter.Listener subclass
 * that logs the raw argument, may filter it, parses it with Gson and calls one listener method.
 * While listeners run, the batching flag routes add and remove requests into pending lists.
 */
package com.synevik.library.repository.socket

import app.di.AppModules
import app.log.AppLogger
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.socket.SocketTyping
import com.synevik.library.repository.models.socket.TypingUser
import com.synevik.library.repository.models.socket.new_api.MessageSocketEdit
import com.synevik.library.repository.models.socket.new_api.MessagesSocketDeleted
import com.synevik.library.repository.models.socket.new_api.SChatChanged
import com.synevik.library.repository.models.socket.new_api.SSettings
import com.synevik.library.repository.models.socket.new_api.SUnreadChatsCount
import com.synevik.library.repository.models.socket.new_api.SUnreadMessagesCount
import com.synevik.library.repository.models.socket.new_api.application.SApplicationSettings
import com.synevik.library.repository.models.socket.new_api.onliner.SUserChanged
import com.synevik.library.repository.remotecalls.handlers.ReadMessagesHandler
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.lang.ref.WeakReference
import java.net.URISyntaxException
import org.json.JSONObject

/**
 * Implements ReadMessagesHandler.Listener so that the delegate built below, which is handed this
 * instance, has a target for its callbacks, received in onMessagesRead. The injected Gson turns
 * every incoming event payload into its model type.
 */
internal class SocketRepository(private val gson: Gson) : ReadMessagesHandler.Listener {

    /**
     * Read only by emitOnline, which puts it under the "secret" key of the register payload sent
     * after a messaging or onliner reconnect.
     */
    var secret: String? = null

    /**
     * Set by connect() and interpolated into every socket URL and every event name, so it has to
     * be set before any socket is created or any subscription is made.
     */
    private var domain: String? = null
    /**
     * Set to true once initialize() has built the messaging socket and back to false by
     * disconnect(); together with isConnected() it decides whether initialize() may skip its work.
     */
    private var initialized = false
    /**
     * Created by initTypingSocket() from connect(); besides typing events it carries the
     * organization, application and customer subscriptions and every register and message emit of
     * this class.
     */
    private var typingSocket: Socket? = null
    /**
     * Created by initOnlinerSocket() from connect(); only the agent changed event is subscribed on
     * it.
     */
    private var onlinerSocket: Socket? = null
    /**
     * Created by initialize() through initMessagingSocket() and set back to null by disconnect().
     */
    private var messagingSocket: Socket? = null

    /**
     * Counts initialize() calls since construction or the last disconnect(), skipped calls
     * included; isFirstInit() compares it with 1.
     */
    private var initCount = 0
    /**
     * True only while a loop over listeners is running; addListener and removeListener check it
     * and divert their change into the pending lists.
     */
    private var batching = false
    /**
     * Stays -1 until connect() stores a value; it is part of the application settings event name.
     */
    private var applicationId = -1
    /**
     * -1 means no user; while it is -1, initialize() skips unless force is set. Most event names
     * on the messaging and typing sockets contain it.
     */
    var userId = -1

    /**
     * Keyed by the listener's runtime class name, so at most one listener per class is kept and
     * registering a second instance of the same class replaces the first. Values are weak
     * references: a collected listener leaves its key in place but is skipped because get()
     * returns null.
     */
    private val listeners = mutableMapOf<String, WeakReference<SocketListener>>()
    /**
     * Receives read edits from MessageEditedSubscriber through markRead; it is constructed with
     * this repository as its listener.
     */
    private val delegate = ReadMessagesHandler(listener = this)

    // Listener changes requested while listeners are being notified are applied once it finishes.
    private val pendingAdded = arrayListOf<WeakReference<SocketListener>>()
    /**
     * Both lists also hold weak references, so a listener that is collected before the batch ends
     * is dropped when applyPendingChanges replays the lists.
     */
    private val pendingRemoved = arrayListOf<WeakReference<SocketListener>>()

    /**
     * forceNew gives each IO.socket call its own Manager and connection instead of sharing one per
     * host, and the transport list allows websocket only, with no HTTP long-polling fallback. This
     * set, with its path, is used for the messaging socket.
     */
    private fun buildServiceOptions(): IO.Options =
        IO.Options().apply {
            forceNew = true
            path = "/service-socket.io"
            transports = arrayOf("websocket")
        }

    /**
     * Same settings as buildServiceOptions except the path; used for the typing socket.
     */
    private fun buildSocketIoOptions(): IO.Options =
        IO.Options().apply {
            path = "/socket.io"
            forceNew = true
            transports = arrayOf("websocket")
        }

    /**
     * Same settings again with the onliner path; used for the onliner socket.
     */
    private fun buildOnlinerOptions(): IO.Options =
        IO.Options().apply {
            path = "/onliner"
            forceNew = true
            transports = arrayOf("websocket")
        }

    /**
     * Since && binds tighter than ||, the test reads force || (!(initialized && isConnected()) &&
     * userId != -1). With userId 42, initialized true and both the messaging and typing sockets
     * connected, the call skips; if the typing socket has dropped, the messaging socket is
     * rebuilt; with userId -1 it always skips unless force is true.
     */
    fun initialize(force: Boolean = false) {
        // Incremented before the test so that skipped calls are counted too; isFirstInit() relies
        // on this.
        initCount++
        if (!(initialized && isConnected() || userId == -1) || force) {
            // subscribeCustomerEvents works on the typing socket, which exists only after
            // connect(); without it the call does nothing and the customer events stay
            // unsubscribed.
            initMessagingSocket()
            subscribeCustomerEvents()
            AppLogger.logDebug(
                "HCSocketRepository",
                "Initializing: " +
                        "\ndomain: $domain" +
                        "\nuserId: $userId" +
                        "\napplicationId: $applicationId"
            )
            // Set after both steps, but the socket connects asynchronously, so isConnected() can
            // still be false right after this returns.
            initialized = true
        } else {
            AppLogger.logDebug("HCSocketRepository", "Initializing: skip init. Initializations count: $initCount")
        }
    }

    /**
     * Replaces the messaging socket. The old one is disconnected first, and because that is a
     * client-side disconnect its handler sees "io client disconnect" and does not reconnect, so
     * the old connection stays closed.
     */
    private fun initMessagingSocket() {
        messagingSocket?.disconnect()
        // A JVM system property, when set, supplies the whole URL; otherwise it is built from
        // domain and AppModules.getDomainZone().
        val url = System.getProperty("synevik.socket.messaging") ?: "https://${domain}.chatdesk.${AppModules.getDomainZone()}.example"
        messagingSocket = IO.socket(url, buildServiceOptions()).apply {
            // Subscriptions are made again on every connect, so the server-side subscriptions
            // exist on each new connection; unsubscribeEvent inside keeps handlers from stacking
            // up.
            on("connect") {
                subscribeMessagingEvents()
            }
            // On reconnect it calls connect(), sends register through emitOnline, which emits on
            // the typing socket rather than this one, and renews the subscriptions.
            on("reconnect") {
                connect()
                emitOnline()
                subscribeMessagingEvents()
                AppLogger.logDebug("HCSocketRepository", "messaging reconnected")
            }
            // The disconnect reason arrives as the first element of the handler's vararg
            // arguments.
            on("disconnect") { reason ->
                AppLogger.logDebug("HCSocketRepository", "messaging disconnected")
                // Asks to connect again straight away after any disconnect but the one disconnect()
                // asks for.
                if (reason.firstOrNull() != "io client disconnect") connect()
            }
            // Handlers are attached before connect() so the first "connect" event already reaches
            // subscribeMessagingEvents.
            connect()
        }
    }

    /**
     * IO.socket throws URISyntaxException for a malformed URL, which is passed on to connect() and
     * from there to its caller.
     */
    @Throws(URISyntaxException::class)
    private fun initTypingSocket() {
        val url = System.getProperty("synevik.socket.typing") ?: "https://${domain}.chatdesk.${AppModules.getDomainZone()}.example"
        typingSocket = IO.socket(url, buildSocketIoOptions()).apply {
            // Each connect of the typing socket repeats the two organization subscriptions and the
            // application subscription.
            on("connect") {
                subscribeOrganizationEvents()
            }
            on("reconnect") {
                connect()
                subscribeOrganizationEvents()
                AppLogger.logDebug("HCSocketRepository", "typing reconnected")
            }
            // Unlike the messaging socket, this handler does not look at the reason and calls
            // connect() after every disconnect.
            on("disconnect") {
                connect()
                AppLogger.logDebug("HCSocketRepository", "typing disconnected")
            }
            connect()
        }
    }

    /**
     * Built like the typing socket, with its own system property and the onliner path; called only
     * from connect().
     */
    @Throws(URISyntaxException::class)
    private fun initOnlinerSocket() {
        val url = System.getProperty("synevik.socket.onliner") ?: "https://${domain}.chatdesk.${AppModules.getDomainZone()}.example"
        onlinerSocket = IO.socket(url, buildOnlinerOptions()).apply {
            on("connect") {
                subscribeOnlinerEvents()
            }
            // Besides reconnecting and subscribing again, it sends register through emitOnline on
            // the typing socket.
            on("reconnect") {
                connect()
                emitOnline()
                subscribeOnlinerEvents()
                AppLogger.logDebug("HCSocketRepository", "onliner reconnected")
            }
            on("disconnect") {
                AppLogger.logDebug("HCSocketRepository", "onliner disconnected")
                connect()
            }
            connect()
        }
    }

    /**
     * Does nothing while messagingSocket is null. Each block removes old handlers, asks the server
     * to subscribe by emitting "subscribe" with {"event_id": name}, then attaches its subscriber.
     * With domain "shop" and userId 42 the third name is "message[shop][42].added". Thirteen
     * events are handled here.
     */
    private fun subscribeMessagingEvents() {
        messagingSocket?.let {
            "chat[${domain}][${userId}].unreadMessagesCount".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, UnreadMessagesCountSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
            "navCounters[${domain}][${userId}].changed".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, NavCountersSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
            "message[${domain}][${userId}].added".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, MessageAddedSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
            "message[${domain}][${userId}].changed".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, MessageEditedSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
            "message[${domain}][${userId}].deleted".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, MessagesDeletedSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
            "chat[${domain}][${userId}].added".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, ChatAddedSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
            "chat[${domain}][${userId}].changed".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, ChatChangedSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
            "chat[${domain}][${userId}].deleted".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, ChatDeletedSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
            "broadcastMessage[${domain}][${userId}].added".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                // The broadcast subscribers report through the same callbacks as the direct ones
                // (onMessageAdded, onChatChanged, onChatAdded), so a listener cannot tell a
                // broadcast event from a direct one.
                it.on(event, BroadcastMessageAddedSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
            "broadcastChat[${domain}][${userId}].changed".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, BroadcastChatChangedSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
            "broadcastChat[${domain}][${userId}].added".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, BroadcastChatAddedSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
            "broadcastChat[${domain}][${userId}].deleted".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, BroadcastChatDeletedSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
            "agent[${domain}].changed".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, AgentChangedSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
        }
    }

    /**
     * Subscribes only the agent changed event, using OnlinerAgentChangedSubscriber; runs on every
     * connect of the onliner socket and does nothing while it is null.
     */
    private fun subscribeOnlinerEvents() {
        onlinerSocket?.let {
            "agent[${domain}].changed".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, OnlinerAgentChangedSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
        }
    }

    /**
     * Runs from initialize() on the typing socket; changes reach listeners as onCustomerChanged
     * and logout as onLogout().
     */
    private fun subscribeCustomerEvents() {
        typingSocket?.let {
            "customer[${domain}][${userId}].changed".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, CustomerChangedSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
            "customer[${domain}][${userId}].logout".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, CustomerLogoutSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
        }
    }

    /**
     * Removes only the local handlers; no message is sent to the server. Names are rebuilt from
     * the current domain and userId, so it removes the handlers only while those still hold the
     * values used when subscribing.
     */
    private fun unsubscribeCustomerEvents() {
        typingSocket?.let {
            "customer[${domain}][${userId}].changed".let { event ->
                unsubscribeEvent(it, event)
            }
            "customer[${domain}][${userId}].logout".let { event ->
                unsubscribeEvent(it, event)
            }
        }
    }

    /**
     * Runs on every connect of the typing socket. With domain "shop" and applicationId 7 the third
     * name becomes "application[shop][android][7].changed".
     */
    private fun subscribeOrganizationEvents() {
        typingSocket?.let {
            "organization[${domain}].chat_enabled.changed".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, ChatEnabledSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
            "organization[${domain}].team_online.changed".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, TeamOnlineSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
            "application[${domain}][android][${applicationId}].changed".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, ApplicationSettingsSubscriber(event))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
        }
    }

    /**
     * Emits "register" with organization, id, secret and type "users" on the typing socket,
     * whichever socket triggered it; if typingSocket is null nothing is sent, but the log line is
     * still written.
     */
    private fun emitOnline() {
        val event = HashMap<String, Any?>().apply {
            this["organization"] = domain
            this["id"] = userId
            this["secret"] = secret
            this["type"] = "users"
        }
        typingSocket?.emit("register", JSONObject(event))
        AppLogger.logDebug("HCSocketRepository", "emitOnline")
    }

    /**
     * Sends a "message" emit whose event_id names a per-chat channel, for example
     * "typingInsight[shop][5]" for chatId 5; replyId goes out as the user id with type "customer",
     * next to the name, avatar and text.
     */
    private fun emitTypingMessage(chatId: Int, replyId: Int, userName: String?, userPhoto: String?, message: String?) {
        val eventId = "typingInsight[${domain}][$chatId]"
        val event = mapOf(
            "event_id" to eventId,
            "event_data" to mapOf(
                "user" to mapOf(
                    "type" to "customer", "id" to replyId, "name" to userName, "avatar" to userPhoto
                ),
                "messageText" to message
            )
        )
        typingSocket?.emit("message", JSONObject(event))
        AppLogger.logDebug("HCSocketRepository", "you are typing: $event")
    }

    /**
     * Sends a domain-wide "typingInsight[<domain>].changed" event whose data carries only the chat
     * id.
     */
    private fun emitTypingChanged(chatId: Int) {
        val event = mapOf(
            "event_id" to "typingInsight[${domain}].changed",
            "event_data" to mapOf("chat" to chatId)
        )
        typingSocket?.emit("message", JSONObject(event))
    }

    /**
     * After this call the event has no handlers at all: each handler is removed one by one, then
     * off(event) clears whatever is left. That lets the subscribe blocks run on every connect
     * without attaching a second handler, which would notify listeners twice per event.
     */
    private fun unsubscribeEvent(socket: Socket, event: String) {
        if (socket.hasListeners(event)) {
            socket.listeners(event).forEach {
                socket.off(event, it)
            }
        }
        socket.off(event)
    }

    /**
     * Builds the {"event_id": event} body that goes with every "subscribe" emit.
     */
    private fun createSubscribeCallback(event: String): JSONObject =
        JSONObject(mapOf("event_id" to event))

    /**
     * Only subscriber in this file created with a filter: TypingUserSubscriber gets "user", so
     * only payloads with a top-level "user" key reach listeners.
     */
    fun subscribeTypingInsight(chatId: Int) {
        typingSocket?.let {
            "typingInsight[${domain}][${chatId}]".let { event ->
                unsubscribeEvent(it, event)
                it.emit("subscribe", createSubscribeCallback(event))
                it.on(event, TypingUserSubscriber(event, "user"))
                AppLogger.logDebug("HCSocketRepository", "subscribed: $event")
            }
        }
    }

    /**
     * Only removes the local handlers for that chat's channel; nothing is sent to the server.
     */
    fun unsubscribeTypingInsight(chatId: Int) {
        typingSocket?.let {
            "typingInsight[${domain}][${chatId}]".let { event ->
                unsubscribeEvent(it, event)
            }
        }
    }

    /**
     * Note the argument order differs from emitTypingMessage (userName before replyId). The typing
     * text goes first, then the domain-wide changed notice, both on the typing socket.
     */
    fun emitNewMessage(chatId: Int, userName: String?, replyId: Int, userPhoto: String?, message: String?) {
        emitTypingMessage(chatId, replyId, userName, userPhoto, message)
        emitTypingChanged(chatId)
    }

    /**
     * The onliner socket is not checked. A null socket counts as disconnected, because null ==
     * true is false. The state is logged on every call.
     */
    fun isConnected(): Boolean {
        AppLogger.logDebug(
            "HCSocketRepository",
            "init count: $initCount" +
                "\nisInitialized: $initialized" +
                "\nmessagingSocket connected: ${messagingSocket?.connected()}" +
                "\ntypingSocket connected: ${typingSocket?.connected()}"
        )
        return messagingSocket?.connected() == true && typingSocket?.connected() == true
    }

    /**
     * True only between the first initialize() after construction or disconnect() and the next
     * one, because initCount counts every call.
     */
    fun isFirstInit(): Boolean = initCount == 1

    /**
     * During a batch the request is stored as a weak reference and applied later; otherwise it is
     * stored under the class name, replacing an earlier instance of the same class.
     */
    fun addListener(listener: SocketListener) {
        if (batching) {
            pendingAdded.add(WeakReference(listener))
            return
        }
        listeners[listener.javaClass.name] = WeakReference(listener)
    }

    /**
     * Removal is by class name, so it drops whichever instance of that class is stored, not only
     * the one passed in.
     */
    fun removeListener(listener: SocketListener) {
        if (batching) {
            pendingRemoved.add(WeakReference(listener))
            return
        }
        listeners.remove(listener.javaClass.name)
    }

    /**
     * A null domain returns without changing any state. Otherwise the domain and application id
     * are stored before the typing and onliner sockets are built, because both URLs and the
     * organization event names read them.
     */
    @Throws(URISyntaxException::class)
    fun connect(domain: String?, applicationId: Int) {
        domain ?: return
        this.domain = domain
        this.applicationId = applicationId
        initTypingSocket()
        initOnlinerSocket()
    }

    /**
     * Only "removeChat" is recognised; it builds an NChatData from the chat id alone and sends it
     * to onChatDeleted. Any other event string is ignored.
     */
    fun handleChatEvent(event: String, chatId: Int) {
        when (event) {
            "removeChat" -> {
                val data = NChatData(chatId)
                // Same batching pattern as the subscribers: listeners added or removed from inside
                // onChatDeleted are parked and applied once the loop ends.
                batching = true
                listeners.forEach {
                    it.value.get()?.onChatDeleted(data)
                }
                batching = false
                applyPendingChanges()
            }
        }
    }

    /**
     * Forwards read results from the delegate to every live listener under the same batching rule
     * as the socket events.
     */
    override fun onMessagesRead(chatId: Int, ids: List<Int>) {
        batching = true
        listeners.forEach {
            it.value.get()?.onMessagesRead(chatId, ids)
        }
        batching = false
        applyPendingChanges()
    }

    /**
     * Runs after batching is set back to false, so the addListener and removeListener calls it
     * makes go straight to the map. Adds are replayed before removes: a listener of class A added
     * and then removed during one batch ends up absent. Entries whose listener was collected are
     * skipped.
     */
    private fun applyPendingChanges() {
        pendingAdded.forEach {
            it.get()?.let(::addListener)
        }
        // Each list is cleared after replay so the next batch starts empty.
        pendingAdded.clear()
        pendingRemoved.forEach {
            it.get()?.let(::removeListener)
        }
        pendingRemoved.clear()
    }

    /**
     * Closes only the messaging socket; the typing and onliner sockets stay connected with their
     * organization, application and agent subscriptions. Resetting initCount and initialized means
     * the next initialize() rebuilds, provided userId is not -1, and isFirstInit() is true after
     * it.
     */
    fun disconnect() {
        // Disconnecting before setting the field to null lets the handler see the client-side
        // reason, so no reconnect follows.
        messagingSocket?.disconnect()
        unsubscribeCustomerEvents()
        messagingSocket = null
        initCount = 0
        initialized = false
    }

    /**
     * Handles the agent changed event on the messaging socket and reports it as onAgentChanged.
     */
    private inner class AgentChangedSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        /**
         * Empty arguments are logged and dropped. The first argument is turned into its string
         * form. If a filter is set, Gson parses the text; getAsJsonObject throws for anything that
         * is not a JSON object, and an object without the filter key becomes null and is dropped.
         * The text is then parsed into SUserChanged and sent to every live listener inside a
         * batch.
         */
        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                // The whole object is kept, not the filtered member: with filter "user",
                // {"user":{},"x":1} passes unchanged while {"x":1} is dropped.
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val changed = gson.fromJson<SUserChanged>(
                message,
                object : TypeToken<SUserChanged>() {}.type
            )

            // Setting batching around the loop keeps the listener map from being changed while it
            // is being iterated; changes made by callbacks are applied afterwards.
            batching = true
            listeners.forEach {
                it.value.get()?.onAgentChanged(changed)
            }
            batching = false
            applyPendingChanges()
        }
    }

    /**
     * Same steps and callback as AgentChangedSubscriber; this class is the one attached on the
     * onliner socket.
     */
    private inner class OnlinerAgentChangedSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val changed = gson.fromJson<SUserChanged>(
                message,
                object : TypeToken<SUserChanged>() {}.type
            )

            batching = true
            listeners.forEach {
                it.value.get()?.onAgentChanged(changed)
            }
            batching = false
            applyPendingChanges()
        }
    }

    /**
     * Handles customer changed on the typing socket: the payload is parsed into SUserChanged and
     * sent to onCustomerChanged.
     */
    private inner class CustomerChangedSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val changed = gson.fromJson<SUserChanged>(
                message,
                object : TypeToken<SUserChanged>() {}.type
            )

            batching = true
            listeners.forEach {
                it.value.get()?.onCustomerChanged(changed)
            }
            batching = false
            applyPendingChanges()
        }
    }

    /**
     * Handles customer logout on the typing socket.
     */
    private inner class CustomerLogoutSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val changed = gson.fromJson<SUserChanged>(
                message,
                object : TypeToken<SUserChanged>() {}.type
            )

            // Listeners get onLogout() with no argument; nothing from the payload is passed on.
            batching = true
            listeners.forEach {
                it.value.get()?.onLogout()
            }
            batching = false
            applyPendingChanges()
        }
    }

    /**
     * Handles the organization chat_enabled event: the payload becomes SSettings and goes to
     * onChatEnabledChanged.
     */
    private inner class ChatEnabledSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val settings = gson.fromJson<SSettings>(
                message,
                object : TypeToken<SSettings>() {}.type
            )

            batching = true
            listeners.forEach {
                it.value.get()?.onChatEnabledChanged(settings)
            }
            batching = false
            applyPendingChanges()
        }
    }

    /**
     * Parses the same SSettings model as ChatEnabledSubscriber but reports through
     * onTeamOnlineChanged.
     */
    private inner class TeamOnlineSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val settings = gson.fromJson<SSettings>(
                message,
                object : TypeToken<SSettings>() {}.type
            )

            batching = true
            listeners.forEach {
                it.value.get()?.onTeamOnlineChanged(settings)
            }
            batching = false
            applyPendingChanges()
        }
    }

    /**
     * Handles the application settings event for the stored applicationId; the payload becomes
     * SApplicationSettings.
     */
    private inner class ApplicationSettingsSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val settings = gson.fromJson<SApplicationSettings>(
                message,
                object : TypeToken<SApplicationSettings>() {}.type
            )

            batching = true
            listeners.forEach {
                it.value.get()?.onApplicationSettingsChanged(settings)
            }
            batching = false
            applyPendingChanges()
        }
    }


    /**
     * Created with filter "user" by subscribeTypingInsight, so payloads without a top-level "user"
     * key are dropped before parsing.
     */
    private inner class TypingUserSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            // The whole SocketTyping object is parsed, but only its user member is kept.
            val user = gson.fromJson<SocketTyping>(
                message,
                object : TypeToken<SocketTyping>() {}.type
            ).user

            // A payload whose parsed user is null, for example "user": null, reaches no listener.
            if (user != null) {
                batching = true
                listeners.forEach {
                    it.value.get()?.onTypingUser(user)
                }
                batching = false
                applyPendingChanges()
            }
        }
    }

    /**
     * Handles the unread messages count event; the payload becomes SUnreadMessagesCount and goes
     * to onUnreadMessagesCountChanged.
     */
    private inner class UnreadMessagesCountSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val data = gson.fromJson<SUnreadMessagesCount>(
                message,
                object : TypeToken<SUnreadMessagesCount>() {}.type
            )

            batching = true
            listeners.forEach {
                it.value.get()?.onUnreadMessagesCountChanged(data)
            }
            batching = false
            applyPendingChanges()
        }
    }

    /**
     * Handles navCounters changed, parsed into SUnreadChatsCount and reported as
     * onNavCountersChanged.
     */
    private inner class NavCountersSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val data = gson.fromJson<SUnreadChatsCount>(
                message,
                object : TypeToken<SUnreadChatsCount>() {}.type
            )

            batching = true
            listeners.forEach {
                it.value.get()?.onNavCountersChanged(data)
            }
            batching = false
            applyPendingChanges()
        }
    }

    /**
     * Handles message added; the payload becomes NMessage and goes to onMessageAdded.
     */
    private inner class MessageAddedSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val data = gson.fromJson<NMessage>(
                message,
                object : TypeToken<NMessage>() {}.type
            )

            batching = true
            listeners.forEach {
                it.value.get()?.onMessageAdded(data)
            }
            batching = false
            applyPendingChanges()
        }
    }

    /**
     * Handles message changed; which path it takes depends on the parsed isRead flag.
     */
    private inner class MessageEditedSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val data = gson.fromJson<MessageSocketEdit>(
                message,
                object : TypeToken<MessageSocketEdit>() {}.type
            )
            // Read edits go to delegate.markRead with the chat and message ids instead of to
            // listeners, so onMessageEdited only ever sees edits with isRead false.
            if (data.isRead) {
                delegate.markRead(data.chatId, data.messageId)
            } else {
                batching = true
                listeners.forEach {
                    it.value.get()?.onMessageEdited(data)
                }
                batching = false
                applyPendingChanges()
            }
        }
    }

    /**
     * Handles message deleted, parsed into MessagesSocketDeleted and reported as
     * onMessagesDeleted.
     */
    private inner class MessagesDeletedSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val data = gson.fromJson<MessagesSocketDeleted>(
                message,
                object : TypeToken<MessagesSocketDeleted>() {}.type
            )

            batching = true
            listeners.forEach {
                it.value.get()?.onMessagesDeleted(data)
            }
            batching = false
            applyPendingChanges()
        }
    }

    /**
     * Handles chat added; the payload becomes NChatData and goes to onChatAdded.
     */
    private inner class ChatAddedSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val data = gson.fromJson<NChatData>(
                message,
                object : TypeToken<NChatData>() {}.type
            )

            batching = true
            listeners.forEach {
                it.value.get()?.onChatAdded(data)
            }
            batching = false
            applyPendingChanges()
        }
    }

    /**
     * Handles chat changed, parsed into SChatChanged and reported as onChatChanged.
     */
    private inner class ChatChangedSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val data = gson.fromJson<SChatChanged>(
                message,
                object : TypeToken<SChatChanged>() {}.type
            )

            batching = true
            listeners.forEach {
                it.value.get()?.onChatChanged(data)
            }
            batching = false
            applyPendingChanges()
        }
    }

    /**
     * Handles chat deleted from the socket; handleChatEvent("removeChat") reaches the same
     * callback with an NChatData holding only the chat id.
     */
    private inner class ChatDeletedSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val data = gson.fromJson<NChatData>(
                message,
                object : TypeToken<NChatData>() {}.type
            )

            batching = true
            listeners.forEach {
                it.value.get()?.onChatDeleted(data)
            }
            batching = false
            applyPendingChanges()
        }
    }

    /**
     * Broadcast message added is parsed as NMessage and reported through onMessageAdded, exactly
     * like MessageAddedSubscriber.
     */
    private inner class BroadcastMessageAddedSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val data = gson.fromJson<NMessage>(
                message,
                object : TypeToken<NMessage>() {}.type
            )

            batching = true
            listeners.forEach {
                it.value.get()?.onMessageAdded(data)
            }
            batching = false
            applyPendingChanges()
        }
    }

    /**
     * Broadcast chat changed is parsed as SChatChanged and reported through onChatChanged, like
     * ChatChangedSubscriber.
     */
    private inner class BroadcastChatChangedSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val changed = gson.fromJson<SChatChanged>(
                message,
                object : TypeToken<SChatChanged>() {}.type
            )

            batching = true
            listeners.forEach {
                it.value.get()?.onChatChanged(changed)
            }
            batching = false
            applyPendingChanges()
        }
    }

    /**
     * Broadcast chat added is parsed as NChatData and reported through onChatAdded, like
     * ChatAddedSubscriber.
     */
    private inner class BroadcastChatAddedSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val chat = gson.fromJson<NChatData>(
                message,
                object : TypeToken<NChatData>() {}.type
            )

            batching = true
            listeners.forEach {
                it.value.get()?.onChatAdded(chat)
            }
            batching = false
            applyPendingChanges()
        }
    }

    private inner class BroadcastChatDeletedSubscriber(
        private val event: String,
        private val filter: String? = null
    ) : Emitter.Listener {

        override fun call(vararg args: Any) {
            if (args.isEmpty()) {
                AppLogger.logDebug("HCSocketRepository", "$event: can't retrieve message")
                return
            }
            var message: String? = args[0].toString()
            AppLogger.logDebug("HCSocketRepository", "$event: $message")
            if (filter != null) {
                message = JsonParser.parseString(message).asJsonObject?.let {
                    if (it.has(filter)) {
                        it.toString()
                    } else {
                        null
                    }
                }
            }
            message ?: return
            val data = gson.fromJson<Any>(
                message,
                object : TypeToken<Any>() {}.type
            )
        }
    }

    /**
     * Every method has an empty default body, so an implementation overrides only the events it
     * needs. All calls happen inside a batch, so addListener or removeListener called from a
     * callback takes effect only after every listener has been notified.
     */
    interface SocketListener {

        /**
         * Called for direct and broadcast message added events alike.
         */
        fun onMessageAdded(message: NMessage) {}

        fun onMessageEdited(changed: MessageSocketEdit) {}

        fun onChatAdded(new: NChatData) {}

        /**
         * Called for direct and broadcast chat changed events alike.
         */
        fun onChatChanged(changed: SChatChanged) {}

        /**
         * Called for socket chat deleted events and for handleChatEvent("removeChat"), which fills
         * in only the chat id.
         */
        fun onChatDeleted(deleted: NChatData) {}

        fun onNavCountersChanged(data: SUnreadChatsCount) {}

        fun onUnreadMessagesCountChanged(data: SUnreadMessagesCount) {}

        fun onMessagesDeleted(deleted: MessagesSocketDeleted) {}

        /**
         * Can come from the messaging socket or from the onliner socket, since both subscribe the
         * agent changed event.
         */
        fun onAgentChanged(userChangedData: SUserChanged) {}

        fun onCustomerChanged(userChangedData: SUserChanged) {}

        fun onLogout() {}

        fun onChatEnabledChanged(settings: SSettings) {}

        fun onTeamOnlineChanged(settings: SSettings) {}

        fun onApplicationSettingsChanged(message: SApplicationSettings) {}

        /**
         * Called only when the typing payload had a non-null user.
         */
        fun onTypingUser(typingItem: TypingUser) {}

        /**
         * Called through onMessagesRead when the delegate reports read messages for a chat.
         */
        fun onMessagesRead(chatId: Int, messagesIds: List<Int>) {}
    }
}
