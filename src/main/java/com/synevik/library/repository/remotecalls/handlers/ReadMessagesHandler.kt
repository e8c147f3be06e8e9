/*
 * Collects read message ids per chat and hands them to a Listener on the main looper once no new
 * id has arrived for timeoutMillis. Each markRead call finds or creates the chat's MessageBatch in
 * pendingMessages, appends the id and restarts that batch's delayed run. When the batch runs it
 * reports its ids, then removes itself so the next mark starts a new list. With the default 300
 * ms, marks at 0 ms and 200 ms are delivered together at about 500 ms.
 */
package com.synevik.library.repository.remotecalls.handlers

import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import app.log.AppLogger

class ReadMessagesHandler(
    private val timeoutMillis: Long = 300,
    private val listener: Listener
) {

    private val handler = Handler(Looper.getMainLooper())
    private val pendingMessages = SparseArray<MessageBatch>()
    private val removeCallback: (Int) -> Unit = {
        try { pendingMessages.remove(it) }
        catch (e: Exception) { }
    }

    fun markRead(chatId: Int, messageId: Int) {
        var messageBatch = pendingMessages[chatId]
        if(messageBatch == null) {
            messageBatch = MessageBatch(chatId, listener, removeCallback)
            pendingMessages.put(chatId, messageBatch)
        }
        messageBatch.addId(messageId)

        // Cancelling before reposting restarts the timer; without it, each mark would schedule its
        // own delivery of the growing list.
        handler.removeCallbacks(messageBatch)
        handler.postDelayed(messageBatch, timeoutMillis)
    }

    companion object

    class MessageBatch(private val chatId: Int,
                       private val listener: Listener,
                       private val removeItselfCallback: (Int) -> Unit) : Runnable {

        private val ids = mutableListOf<Int>()

        fun addId(id: Int) {
            ids.add(id)
        }

        override fun run() {
            listener.onMessagesRead(chatId, ids)
            // Removal comes after delivery, so ids marked during the callback still join this
            // batch's list.
            removeItselfCallback(chatId)
            AppLogger.logDebug("HCReadMessagesHandler", "messagesSent: $chatId, ids: $ids")
        }
    }

    interface Listener {

        fun onMessagesRead(chatId: Int, ids: List<Int>)
    }
}
