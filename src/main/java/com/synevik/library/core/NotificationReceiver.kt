/*
 * Turns a broadcast that carries an HCPushDataModel into a chat notification. onReceive loads the
 * theme from saved options and checks the result code. dispatchNotification then picks a large
 * icon: a loaded avatar, an initials or name placeholder, or none. showNotification adds the
 * message to a per-id list in pendingNotifications, builds the content and reply PendingIntents,
 * and posts through buildNotification under that same id. Each new push for a chat therefore
 * replaces the earlier notification with the growing message history. The theme and
 * notificationManager fields are set in onReceive and read by every later step, and the static
 * message lists are shared by all receiver instances in the process.
 */
package com.synevik.library.core

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.Log
import android.util.SparseArray
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import androidx.core.app.TaskStackBuilder
import androidx.core.graphics.drawable.IconCompat
import app.AppDrawables
import app.chat.sdk.AppResources
import app.StringIds
import app.synevik.extensions.createNotificationChannel
import app.synevik.extensions.createPlaceholderBitmap
import app.synevik.extensions.getAttachmentLabel
import app.synevik.extensions.getColor
import app.synevik.extensions.initials
import app.synevik.extensions.loadImageWithCallbacks
import com.google.gson.GsonBuilder
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCNotificationsTheme
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.repository.models.push.HCPushDataModel
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import com.synevik.library.utils.gson.LowercaseEnumTypeAdapterFactory

/**
 * Intents placed under the chat screen in the back stack when the notification is tapped; when
 * null, the chat screen is opened on its own.
 */
open class NotificationReceiver(
    private val extraIntents: List<Intent>? = null
) : BroadcastReceiver() {

    companion object {
        /**
         * Keyed by notification id, which is the chat id or the fixed deeplink id. Within this
         * class a list is cleared only for deeplink pushes; otherwise each push for a key appends
         * to its list.
         */
        val pendingNotifications: SparseArray<ArrayList<NotificationItem>> = SparseArray()
    }

    /**
     * Assigned at the start of onReceive; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var notificationManager: NotificationManager

    /**
     * Default theme, used until loadTheme replaces it in onReceive.
     */
    private var theme: HCTheme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()

    /**
     * Reads theme on each access, so it reflects whatever loadTheme stored for the current
     * broadcast.
     */
    private val notificationTheme: HCNotificationsTheme
        get() {
            return theme.notifications
        }

    /**
     * Holds one MessagingStyle message; the no-argument constructor leaves notification null.
     */
    class NotificationItem() {
        var notification: NotificationCompat.MessagingStyle.Message? = null
            private set

        /**
         * A null text becomes "" before getAttachmentLabel, and the timestamp is the time the push
         * was received.
         */
        internal constructor(context: Context, message: HCPushDataModel, chatIcon: Bitmap?) : this() {
            val text: String? = message.text
            notification = NotificationCompat.MessagingStyle.Message(
                getAttachmentLabel(context, text ?: "", message.fileType),
                System.currentTimeMillis(),
                Person.Builder().also {
                    it.setName(message.authorName)
                    it.setIcon(
                        if (chatIcon == null) null else IconCompat.createWithBitmap(
                            chatIcon
                        )
                    )
                    // Two messages count as the same sender only when authorName, avatar and color
                    // all match.
                    it.setKey("${message.authorName}${message.avatar}${message.color}")
                }.build()
            )
        }
    }

    override fun onReceive(context: Context, i: Intent) {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager
        // The channel is created on every receive, and this id must match the one given to
        // NotificationCompat.Builder in buildNotification. Without it, posting fails on API 26 and
        // later.
        context.createNotificationChannel("com.synevik.sdk.ANDROID.customer", StringIds.notificationsChannel)
        val resultCode: Int = getResultCode()
        // A broadcast without a "data" extra is dropped silently after the manager and channel are
        // set up.
        val data = i.getParcelableExtra<HCPushDataModel>("data") ?: return
        theme = loadTheme(context)
        // A notification is shown only when the broadcast's current result code is
        // Activity.RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            dispatchNotification(context, data)
        }
    }

    /**
     * With no avatar, the from value decides the icon. "agent" gets initials, "customer" gets the
     * full author name as placeholder text, and any other value, such as "system", gets no large
     * icon.
     */
    private fun dispatchNotification(context: Context, data: HCPushDataModel) {
        if (data.avatar != null) {
            loadIconAndNotify(context, data)
        } else {
            val chatIcon: Bitmap? = when (data.from) {
                "agent" -> {
                    createPlaceholderBitmap(
                        context = context,
                        backgroundColor = parseColor(data, context),
                        placeholderText = data.authorName.initials(),
                        theme = notificationTheme.getNotificationTheme(context)
                    )
                }
                "customer" -> {
                    createPlaceholderBitmap(
                        context = context,
                        backgroundColor = parseColor(data, context),
                        placeholderText = data.authorName,
                        theme = notificationTheme.getNotificationTheme(context)
                    )
                }
                else -> null
            }
            showNotification(context, chatIcon, data, data.badge)
        }
    }

    /**
     * Both callbacks notify, so a push with an avatar is shown whether or not the image loads.
     * The icon color comes from parseColor below, which has a fallback.
     */
    private fun loadIconAndNotify(context: Context, data: HCPushDataModel) {
        // On both paths the placeholder text is the initials, whatever from says; only the success
        // path passes the loaded drawable in.
        loadImageWithCallbacks(
            context,
            data.avatar,
            onSuccess = { result: Drawable ->
                val icon = createPlaceholderBitmap(
                    context,
                    parseColor(data, context),
                    data.authorName.initials(),
                    notificationTheme.getNotificationTheme(context),
                    result
                )
                showNotification(context, icon, data, data.badge)
            },
            onError = { _: Drawable? ->
                // Without a loaded avatar the icon falls back to the initials placeholder
                val icon = createPlaceholderBitmap(
                    context,
                    parseColor(data, context),
                    data.authorName.initials(),
                    notificationTheme.getNotificationTheme(context)
                )
                showNotification(context, icon, data, data.badge)
            }
        )
    }

    private fun showNotification(
        context: Context,
        icon: Bitmap?,
        data: HCPushDataModel,
        totalUnread: Int
    ) {
        val theme: HCNotificationsTheme = notificationTheme
        // Deeplink notifications share one fixed id
        val itemId: Int = if (data.isDeeplinkType) 66895
        else data.chatId
        val isBroadcast: Boolean = data.isBroadcast
        // Precedence runs from string resource to literal channel title to author name. For
        // example, with no resource and a channelTitle of "Support", the title is "Support".
        val title: String = theme.channelTitleRes?.let { context.getString(it) }
            ?: theme.channelTitle
            ?: data.authorName

        var notifications: ArrayList<NotificationItem>? = pendingNotifications[itemId]
        if (notifications == null) notifications = ArrayList()
        // For a deeplink push, earlier items are dropped, so after the add below the list holds
        // only the new message.
        if (data.isDeeplinkType) {
            notifications.clear()
            pendingNotifications.remove(itemId)
        }
        notifications.add(NotificationItem(context, data, icon))
        // Stores a newly created list; for an existing list this puts back the same reference.
        pendingNotifications.put(itemId, notifications)

        val contentIntent = createContentIntent(context, itemId, isBroadcast, data.deeplinkUrl)
        // Replies are offered only for non-broadcast message pushes, so the broadcast flag passed
        // on here is always false. Whether replyIntent is null also decides the style in
        // buildNotification.
        val replyIntent = if (data.isMessageType && !data.isBroadcast)
            createReplyIntent(context, itemId, isBroadcast)
        else null
        val builder = buildNotification(
            context, data.text ?: "", icon, contentIntent, replyIntent, title,
            notifications, totalUnread
        )
        // Posting again with the same id replaces the chat's earlier notification rather than
        // adding a second one.
        notificationManager.notify(itemId, builder.build())
    }

    /**
     * Any parse failure falls back to the resource color. This covers a null color, an unknown
     * name, or "#12", which is neither 6 nor 8 hex digits.
     */
    private fun parseColor(data: HCPushDataModel, context: Context): Int {
        return try {
            Color.parseColor(data.color)
        } catch (e: Exception) {
            getColor(context, AppResources.notificationColor)
        }
    }

    private fun buildNotification(
        context: Context,
        text: String,
        chatIcon: Bitmap?,
        contentIntent: PendingIntent?,
        replyIntent: PendingIntent?,
        title: String,
        notifications: ArrayList<NotificationItem>,
        totalUnread: Int
    ): NotificationCompat.Builder {
        val builder: NotificationCompat.Builder

        val style: NotificationCompat.Style
        // With a reply intent, MessagingStyle shows the whole stored history. Otherwise
        // BigTextStyle shows only the text of the last item.
        if (replyIntent != null) {
            style = NotificationCompat.MessagingStyle(context.getString(StringIds.you))
                .also { messagingStyle ->
                    notifications.forEach { messagingStyle.addMessage(it.notification) }
                    Log.d("MessagesMessages", notifications.joinToString { it.notification?.text ?: "null" })
                    messagingStyle.setConversationTitle(title)
                }
        } else {
            style = NotificationCompat.BigTextStyle().also {
                it.setBigContentTitle(title)
                it.bigText(notifications.lastOrNull()?.notification?.text?.toString() ?: "")
            }
        }

        val notificationsTheme = notificationTheme
        // The badge count is used only on API 23 and later, and only while this app has no active
        // notification. A second push that arrives while the first is still shown therefore gets
        // 0.
        val badgeValue = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    notificationManager.activeNotifications.isEmpty() -> totalUnread
            else -> 0
        }
        // The theme here is the full HCTheme field, so a custom main color overrides the
        // notification theme's color. Gray is used when neither is set.
        val color = if (theme.usesCustomMainColor()) {
            getColor(context, theme.mainColor)
        } else {
            notificationsTheme.color ?: Color.GRAY
        }

        builder = NotificationCompat.Builder(context, "com.synevik.sdk.ANDROID.customer")
        builder.setContentTitle(title)
            .setContentText(text)
            .setColor(color)
            .setSmallIcon(notificationsTheme.smallIcon)
            .setLargeIcon(chatIcon)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setStyle(style)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            .setNumber(badgeValue)
            .setGroup("key")
        // The reply action needs API 20 or later and a reply intent. The typed text comes back in
        // the RemoteInput results of replyIntent under this key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
            && replyIntent != null) {
            val remoteInput = RemoteInput.Builder("HC_EXTRA_TEXT_REPLY")
                .apply {
                    this.setLabel(context.getString(StringIds.replyLabel))
                }
                .build()
            val action =
                NotificationCompat.Action.Builder(
                    AppDrawables.replyIcon,
                    context.getString(StringIds.replyAction),
                    replyIntent
                )
                    .addRemoteInput(remoteInput)
                    .build()
            builder.addAction(action)
        }
        return builder
    }

    /**
     * A missing preference gives a null string, which Gson maps to null. Malformed JSON throws and
     * is swallowed. In both cases, as with an options object without a theme, the default theme is
     * returned.
     */
    private fun loadTheme(context: Context): HCTheme {
        val optionsJson = context
            .getSharedPreferences("hc.sdk.settings", Context.MODE_PRIVATE)
            .getString("options_data", null)

        var theme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()
        try {
            val gson = GsonBuilder()
                .registerTypeAdapterFactory(LowercaseEnumTypeAdapterFactory())
                .create()
            theme = gson
                .fromJson(optionsJson, HCOptions::class.java)?.theme ?: theme
        } catch (e: Exception) {
            // JSON parsing exception
        }
        return theme
    }

    /**
     * The "id" and "isBroadcast" extras tell the main screen which chat to open. CLEAR_TOP with
     * NEW_TASK reuses an existing main screen and clears the activities above it.
     */
    private fun createChatIntent(
        context: Context,
        chatId: Int,
        broadcast: Boolean
    ): Intent {
        return SyneVikMainActivity.createIntent(context).also {
            it.putExtra("id", chatId)
            it.putExtra("isBroadcast", broadcast)
            it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            it.action = Intent.ACTION_VIEW
        }
    }

    private fun createViewIntent(toUrl: String): Intent {
        return Intent(
            Intent.ACTION_VIEW,
            Uri.parse(toUrl)
        )
    }

    /**
     * The request code keeps each chat's PendingIntent separate. FLAG_UPDATE_CURRENT overwrites
     * the extras of an existing one that has the same code.
     */
    private fun getDefaultPendingIntent(context: Context, chatId: Int, it: Intent): PendingIntent {
        return PendingIntent.getActivity(
            context,
            chatId,
            it,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun createContentIntent(
        context: Context,
        chatId: Int,
        broadcast: Boolean,
        url: String?
    ): PendingIntent {
        val activityIntent = createChatIntent(context, chatId, broadcast)
        // All deeplinks share request code 66895, so with FLAG_UPDATE_CURRENT the newest URL
        // replaces the target of any earlier deeplink notification.
        val deeplink = if (url == null) null
        else getDefaultPendingIntent(
            context,
            66895,
            createViewIntent(url)
        )
        // A deeplink URL wins over everything; otherwise extra intents form a back stack under the
        // chat screen, else a plain chat intent is used; each chat keeps its own pending intent.
        return deeplink ?: extraIntents?.let {
            // An empty but non-null extraIntents list still takes this branch and produces a stack
            // holding only the chat intent.
            TaskStackBuilder.create(context)
                .apply { it.forEach { extra -> addNextIntent(extra) } }
                .addNextIntent(activityIntent)
                .getPendingIntent(chatId, PendingIntent.FLAG_UPDATE_CURRENT)
        } ?: getDefaultPendingIntent(context, chatId, activityIntent)
    }

    private fun createReplyIntent(
        context: Context,
        chatId: Int,
        broadcast: Boolean
    ): PendingIntent {
        // The action and the two extras identify the chat a reply belongs to. The request code is
        // chatId, so each chat gets its own reply PendingIntent.
        val replyIntent = Intent(context, HcMessageSenderService::class.java).also {
            it.action = "hc_action_reply"
            it.putExtra("HC_EXTRA_ITEM_ID", chatId)
            it.putExtra("HC_IS_BROADCAST", broadcast)
        }
        return PendingIntent.getService(
            context, chatId, replyIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
