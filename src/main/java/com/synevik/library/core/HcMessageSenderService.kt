/*
 * Handles the inline-reply action of a chat notification: when the intent carries the reply action
 * and RemoteInput text, it sends that text to the item's chat, marks the chat read through the
 * remote repository in a coroutine on the sender's scope, then cancels the item's notification.
 * Both repositories are injected lazily from the SDK's own Koin application, which getKoin
 * supplies.
 */
package com.synevik.library.core

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.RemoteInput
import app.synevik.extensions.cancelNotification
import app.log.AppLogger
import com.synevik.library.repository.remotecalls.RemoteRepository
import com.synevik.library.repository.messages.MessagesSender
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Sends replies typed into notifications and marks the chat as read
 */
internal class HcMessageSenderService : Service(), KoinComponent {

    private val repository by inject<RemoteRepository>()
    private val chatRepository by inject<MessagesSender>()

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (intent.action == "hc_action_reply") {
            val results = RemoteInput.getResultsFromIntent(intent)
            if (results != null) {
                val message = results.getString("HC_EXTRA_TEXT_REPLY")
                // A missing item id falls back to 0.
                val itemId = intent.getIntExtra("HC_EXTRA_ITEM_ID", 0)
                val isBroadcast = intent.getBooleanExtra("HC_IS_BROADCAST", false)
                if (message != null) {
                    chatRepository.sendTextMessage(itemId, message, isPrivate = isBroadcast)
                    // This call only starts the read in a coroutine, so the notification is
                    // cancelled without waiting for it, and a failed read call is only logged.
                    readChat(itemId, isBroadcast)
                    cancelNotification(itemId)
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun readChat(itemId: Int, isBroadcast: Boolean) {
        chatRepository.launch {
            try {
                repository.readChat(itemId, isBroadcast)
            } catch (t: Exception) {
                AppLogger.logException(TAG, t)
            }
        }
    }

    /**
     * Points Koin lookups, including the injected repositories, at the SDK's Koin application.
     */
    override fun getKoin() = SyneVik.getKoinApp().koin

    companion object {
        private const val TAG = "HcMessageSenderService"
    }
}
