/*
 * Gathers updates for each chat id into one pending TimeoutTask that a main-thread Handler runs
 * 500 ms after posting, then reports the merged chat to the Listener. New chats and incoming
 * messages both go through handleChat, which runs on Dispatchers.Main, fetches the chat on the
 * first update for an id, and keeps the task in timeoutTasks until it runs. handledChatIds, seeded
 * by addHandledChatIds and grown by delivered tasks, picks which Listener callback fires.
 */
package app.chat.updates

import android.os.Handler
import android.util.SparseArray
import app.chat.message.ChatMessage
import app.chat.model.ChatItem
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ChatsUpdatesDelegate(private val listener: Listener) : CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    private val handledChatIds by lazy {
        mutableSetOf<Int>()
    }

    /**
     * Handler() binds to the looper of the constructing thread, so the delegate must be created on
     * a thread that has one.
     */
    private val handler = Handler()

    /**
     * Holds at most one pending task per chat id; the entry is removed when its task runs.
     */
    private val timeoutTasks = SparseArray<TimeoutTask?>()

    fun clearHandledChatIds() {
        handledChatIds.clear()
    }

    @Synchronized
    fun processChat(chat: ChatItem) {

        if (!isNotHandled(chat.chatId)) {
            scheduleChat(chat)

        } else {
            enqueueChat(chat)
        }
    }

    fun addHandledChatIds(chatsId: List<Int>) {
        handledChatIds.addAll(chatsId)
    }

    private fun isNotHandled(chatId: Int): Boolean {
        return !handledChatIds.contains(chatId)
    }

    @Synchronized
    fun notifyChatUpdated(chat: ChatItem) {
        listener.onChatUpdated(chat)
    }

    @Synchronized
    fun handleMessage(message: ChatItem) {
        handleChat(scheduledChat = message)
    }

    private fun enqueueChat(chat: ChatItem) = handleChat(newChat = chat)

    private fun scheduleChat(chat: ChatItem) = handleChat(newChat = chat)

    private fun handleChat(newChat: ChatItem? = null, scheduledChat: ChatItem? = null) {

        // With neither argument set there is no id, so nothing is scheduled.
        val chatId = newChat?.chatId ?: scheduledChat?.chatId ?: return

        launch {

            var timeoutTask = timeoutTasks.get(chatId)

            // Only the first update for an id since its last delivery fetches the chat; later
            // updates reuse the pending task.
            if (timeoutTask == null) {

                fun checkChat(chatItem: ChatItem) = chatItem.run {

                    if (!isNotHandled(this.chatId)) {

                        listener.onChatCreated(this)

                    } else {

                        listener.onMessageAdded(this)
                        handledChatIds.add(this.chatId)

                    }

                }

                val fetchedChat = listener.fetchChat(chatId)
                // A fetched chat is preferred over the incoming one, so a message-only update
                // (newChat null) for a chat that cannot be fetched ends here.
                val chatItem = fetchedChat ?: newChat

                //Chat still not exist, skip.
                chatItem ?: return@launch

                timeoutTask = TimeoutTask(chatItem) { chat ->

                    checkChat(chat)

                    // The same task is posted again on every update for the id, so the earliest
                    // post runs and this drops the later pending posts of that runnable.
                    handler.removeCallbacks(timeoutTasks[chatItem.chatId])
                    timeoutTasks.remove(chatItem.chatId)
                }
            }

            newChat?.let {
                timeoutTask?.updateChat(it)
            } ?: run {
                scheduledChat?.lastMessage?.let {
                    timeoutTask?.attachMessage(it)
                }
            }

            timeoutTasks.put(chatId, timeoutTask)

            timeoutTask?.let {
                handler.postDelayed(it, 500)
            }
        }
    }


    inner class TimeoutTask(
        private var chatItem: ChatItem,
        private val onMessageOrTimeOut: (ChatItem) -> Unit
    ) : Runnable {

        fun updateChat(chat: ChatItem) {
            chatItem.merge(chat)
        }

        fun attachMessage(message: ChatMessage) {
            chatItem.lastMessage = message
        }

        override fun run() = onMessageOrTimeOut(chatItem)

    }



    interface Listener {

        fun onChatUpdated(chat: ChatItem)

        fun onChatCreated(chat: ChatItem)

        fun onMessageAdded(chat: ChatItem)

        suspend fun fetchChat(chatId: Int): ChatItem?
    }


    companion object

}
