/*
 * Queues outgoing chat messages and sends them one at a time through ChatApi, uploading file
 * attachments with WorkManager before the messages that carry them are sent. Text and file
 * messages are added to the cache by scheduleMessage. sendNextMessage takes one message for
 * currentChatId, guarded by isSending, and either launches sendData or puts it back and polls for
 * network. sendData picks one of four API calls from the message flags, notifies weakly held
 * MessagesListener instances, and its finally block starts the next attempt. File messages wait in
 * messagesByCode and messageCodesByFile until handleWorkInfo sees a successful upload, fills
 * fileInfos and schedules them; UploadListener changes made during a notification loop are queued
 * and applied afterwards by flushPendingListeners.
 */
package com.synevik.library.repository.messages

import android.content.Context
import android.util.Log
import android.util.SparseArray
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.config.attachments.Attachment
import app.synevik.extensions.isAuthError
import app.synevik.extensions.isBadRequestOrNotFound
import app.synevik.extensions.isNetworkConnected
import app.synevik.extensions.removeAllReferences
import com.synevik.library.repository.storage.messages.models.Conversation
import com.synevik.library.repository.storage.messages.models.KbOutModel
import com.synevik.library.repository.storage.messages.models.Message
import com.synevik.library.repository.storage.messages.models.MessageModel
import com.synevik.library.repository.storage.messages.models.MessageDraft
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.remote.api.ChatApi
import com.synevik.library.utils.upload_download.UploadWorker
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The default cache is an InMemoryMessageRepository, and the default senderType is "client".
 * createMessage adds agentId as the position only when senderType is "agent".
 */
internal class MessagesSender(
    private val context: Context,
    private val api: ChatApi,
    private val cache: MessageRepository = InMemoryMessageRepository(),
    private val maxFileSize: Int = 8097152,
    private val senderType: String = "client"
) : CoroutineScope, LifecycleOwner {

    /**
     * Each read of this property builds a new SupervisorJob, so every launch gets its own parent
     * and a failing child does not cancel other launches. Every launch in this class passes
     * Dispatchers.Main, which replaces the IO dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO

    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    private fun isNetworkAvailable(): Boolean {
        return context.isNetworkConnected()
    }

    /**
     * Moving to CREATED and then STARTED makes LiveData observers registered with this owner
     * active at once, and no code here changes the state again.
     */
    init {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    /**
     * Holds the network-polling coroutine started by waitForNetwork. While it is non-null, further
     * calls to waitForNetwork return without starting a second poll.
     */
    private var job: Job? = null

    // While listeners are being notified, listener changes are queued and applied afterwards
    private var isNotifying = false

    /**
     * Listeners are held weakly, so a collected listener yields null from get() and is skipped
     * instead of kept alive.
     */
    private val listeners = mutableSetOf<WeakReference<MessagesListener>>()

    /**
     * Returns true while an upload work id is stored under the name. The id is removed on failure,
     * on cancelUpload, or when a message carrying that file is sent.
     */
    fun hasUpload(fileName: String?): Boolean {
        return uploadWorkIds[fileName] != null
    }

    /**
     * Applies the changes queued while isNotifying was true: additions first, then removals,
     * skipping listeners already collected. It runs after each notification loop has reset
     * isNotifying, so the calls take the direct path. pendingListeners is keyed by file name, so
     * only the last listener queued for a file during one loop is added.
     */
    private fun flushPendingListeners() {
        pendingListeners.forEach { (key, value) ->
            val listener = value.get()

            listener?.let {
                addFileListener(key, listener)
            }
        }

        pendingListeners.clear()

        pendingListenerRefs.forEach { ref ->
            ref.get()?.let { listener ->
                this.removeFileListener(listener)
            }
        }

        pendingListenerRefs.clear()
    }

    private var isPaused = false

    /**
     * Keeps at most one send in flight. It is set by compareAndSet in sendNextMessage and cleared
     * when no message is found, when the message is requeued, or in the finally block of sendData.
     */
    private val isSending = AtomicBoolean(false)

    /**
     * Set only by loadChat. It stays null until then and is passed as-is to the cache lookups.
     */
    private var currentChatId: Int? = null

    private fun sendNextMessage() {
        if (!isSending.compareAndSet(false, true)) return
        // When the cache has nothing for the current chat, the flag is cleared and the method
        // returns Unit.
        val message = cache.takeByLocalId(currentChatId) ?: return isSending.set(false)

        // Without a network, the message taken from the cache is put back and polling starts, so
        // nothing is lost while offline.
        if (isNetworkAvailable() && !isPaused) {
            launch(Dispatchers.Main) {
                sendData(message)
            }
        } else {
            cache.add(message)
            isSending.set(false)
            waitForNetwork()
        }
    }

    /**
     * Puts a message for the current chat back through scheduleMessage. If a send is already in
     * flight, compareAndSet fails and the message simply stays queued.
     */
    private fun retryCurrentMessage() {
        cache.takeByLocalId(currentChatId)?.also {
            scheduleMessage(it)
        }
    }

    /**
     * Polls every CHECK_DELAY (200 ms) until the network is back, then retries and clears job so
     * that a later outage can start a new poll.
     */
    private fun waitForNetwork() {
        if (job != null) return
        job = launch(Dispatchers.Main) {
            startNetworkListener(retryDelay = 0, checkDelay = CHECK_DELAY) {
                retryCurrentMessage()
                job?.cancel()
                job = null
            }
        }
    }

    private var idCounter = 0

    /**
     * The branches are checked in order: internalOnly, then unassigned, then hasServerId, else a
     * plain send. For example, a message that is both unassigned and has a server id goes to
     * createChatAsync, not updateMessageAsync. removeMessageFromCaches runs only after the API
     * call returns without throwing.
     */
    private suspend fun sendData(message: Message) {
        try {
            val data = MessageModel(message)
            val department = message.department
            val sessionId = message.sessionId
            when {
                message.internalOnly -> {
                    val fields = hashMapOf<String, Any>("message" to data).apply {
                        department?.let { put("department", it) }
                    }
                    api.replyBroadcastChatAsync(message.localId, fields).also {
                        listeners.forEach { listener ->
                            listener.get()?.onChatCreated(it.data)
                        }
                    }
                }
                message.unassigned -> {
                    api.createChatAsync(Conversation(data, department, sessionId)).also {
                        listeners.forEach { listener ->
                            listener.get()?.onChatCreated(it.data)
                        }
                    }
                }
                message.hasServerId() -> {
                    val cid = message.localId
                    // A null serverId is passed to the API as -1.
                    val chatId = message.serverId ?: -1
                    api.updateMessageAsync(cid, chatId, MessageDraft(message)).also {
                        listeners.forEach { listener ->
                            listener.get()?.onMessageSent(it.data)
                        }
                    }
                }
                else -> {
                    api.sendMessageAsync(message.localId, data).also {
                        listeners.forEach { listener ->
                            listener.get()?.onMessageSent(it.data)
                        }
                    }
                }
            }
            removeMessageFromCaches(message)
        } catch (e: Exception) {
            Log.e("HCMessagesSender", "->>>>", e)
            // Bad request or not found re-queues the message as unassigned so the next attempt
            // goes through createChatAsync instead; listeners get no error for this case. A
            // re-queued message is sent again after RETRY_DELAY, and no other message before it.
            if (e.isBadRequestOrNotFound) {
                message.unassigned = true
                cache.add(message)
                delay(RETRY_DELAY)
                return
            }
            // Auth errors are not added back to the cache and skip the RETRY_DELAY pause, but
            // listeners still receive onError.
            if (!e.isAuthError) {
                cache.add(message)
                retryCurrentMessage()
            }
            listeners.forEach {
                it.get()?.onError(e.localizedMessage ?: "unknown error")
            }
            if (!e.isAuthError) delay(RETRY_DELAY)
        } finally {
            // The finally block runs on every path, including the early return for bad requests,
            // so the flag is cleared before the next attempt is requested.
            isSending.set(false)
            retryCurrentMessage()
        }
    }

    /**
     * Returns the current value and then increments it, so the first call gives 0.
     */
    fun nextId(): Int {
        return idCounter++
    }

    /**
     * A FileAttachment is built only when an attachment is given, taking its upload status from
     * that Attachment. agentId is -1 unless changed, since no code here assigns it.
     */
    private fun createMessage(
        chatId: Int?,
        clientId: Int? = null,
        from: String? = null,
        isInternal: Boolean = false,
        serverId: Int? = null,
        subject: String? = null,
        timestamp: Long = System.currentTimeMillis(),
        contactName: String? = null,
        attachment: Attachment? = null,
        isPrivate: Boolean = false,
        unassigned: Boolean = false,
        knowledgeBase: KbOutModel? = null
    ): Message {
        return Message.MessageBuilder()
            .withSessionId(clientId)
            .withLocalId(chatId)
            .withDepartment(departmentId = from?.toIntOrNull(), isOnline = isInternal)
            .withFrom(senderType)
            .withSubject(contactName)
            .withText(subject)
            .withTimestamp(timestamp)
            .withInternalOnly(isPrivate)
            .withPrivacy(unassigned)
            .withServerId(serverId)
            .withFile(
                (if (attachment != null) Message.FileAttachment.FileAttachmentBuilder()
                    .withOriginalFilename(attachment.originalFilename)
                    .withSize(attachment.size)
                    .withUploadStatus(attachment)
                    .withExtension(attachment.extension)
                    .withResourceType(attachment.resourceType)
                    .build() else null)
            )
            .withKnowledgeBase(knowledgeBase)
            .apply {
                if (senderType == "agent") withPosition(agentId)
            }
            .build()
    }

    /**
     * Oversized files only raise the "error_file_size" code. Otherwise the message is shown to
     * listeners at once and recorded by cid and by file name. If the file was already uploaded,
     * the message is sent with the stored info; if not, one upload is enqueued per file name.
     * Example: two messages with the same file name before the upload finishes share one worker,
     * and both are scheduled on success.
     */
    fun sendFileMessage(chatId: Int?, attachment: Attachment?, isTemp: Boolean = false, clientId: Int? = null) {
        if (attachment == null) return
        if (attachment.size > maxFileSize) {
            listeners.forEach { listener ->
                listener.get()?.onError("error_file_size")
            }
            return
        }
        val message = createMessage(
            chatId,
            null,
            null,
            false,
            clientId,
            null,
            System.currentTimeMillis(),
            null,
            attachment,
            isTemp
        )
        listeners.forEach { it.get()?.onMessagesLoaded(listOf(message)) }
        messagesByCode[message.cid] = message
        val fileUri = attachment.originalFilename.orEmpty()
        val messages = messageCodesByFile.getOrPut(fileUri) { mutableListOf() }
        messages.add(message.cid)
        if (fileInfos[fileUri] != null) {
            val info = fileInfos[fileUri]
            message.file = info
            scheduleMessage(message)
        } else {
            // With a null chatId no upload is enqueued. The message stays recorded and is sent
            // only if a later upload of the same file name succeeds.
            if (uploadWorkIds[fileUri] == null && chatId != null) {
                val id = UploadWorker.enqueueUpload(context, attachment, message.cid, chatId)
                uploadWorkIds[fileUri] = id
                // Observing with this class as owner keeps the observer active, because the
                // lifecycle stays STARTED.
                WorkManager.getInstance(context).getWorkInfoByIdLiveData(id).observe(this) { info ->
                    handleWorkInfo(info)
                }
            }
        }
    }

    fun sendTextMessage(
        chatId: Int?,
        text: String?,
        subject: String? = null,
        from: String? = null,
        isInternal: Boolean = false,
        isPrivate: Boolean = false,
        clientId: Int? = null,
        unassigned: Boolean = false
    ) {
        if (text == null) return
        val timeStamp = System.currentTimeMillis()
        // Long text is split into 5000-character chunks. Example: 12000 characters become three
        // messages of 5000, 5000 and 2000, stamped t, t+10 and t+20 ms so their order is kept.
        val messages = text.chunked(MAX_LENGTH_MESSAGE)
            .mapIndexed { index, s ->
                createMessage(chatId, null, from, isInternal, clientId, s,
                    timeStamp + (index * 10L), subject, null, isPrivate, unassigned)
            }
        listeners.forEach { listener ->
            listener.get()?.onMessagesLoaded(messages)
        }
        messages.forEach { scheduleMessage(it) }
    }

    /**
     * Adds the message to the cache, then tries to send, so a message is queued even when a send
     * is already running.
     */
    private fun scheduleMessage(message: Message) {
        cache.add(message)
        sendNextMessage()
    }

    private var agentId: Int = -1

    /**
     * Maps UploadListener.id to the last file name it was registered for. Registering the same id
     * for another file overwrites the entry, so removeFileListener then only cleans that newest
     * file's list.
     */
    private val listenerFileNames = SparseArray<String>()

    fun addListener(listener: MessagesListener) {
        listeners += WeakReference(listener)
    }

    /**
     * Sets the chat first so that sendNextMessage and the cache lookup both use it. Cached
     * messages are reported only when the list is non-empty.
     */
    fun loadChat(chatId: Int) {
        currentChatId = chatId
        sendNextMessage()

        val messages = cache.findByLocalId(chatId)

        if (messages.isNotEmpty()) {
            listeners.forEach {
                it.get()?.onMessagesLoaded(messages)
            }
        }
    }

    /**
     * Messages waiting for an upload, keyed by cid.
     */
    private val messagesByCode = mutableMapOf<String, Message>()

    /**
     * The cids of messages waiting on each file name. Several messages can share one upload.
     */
    private val messageCodesByFile = mutableMapOf<String, MutableList<String>>()

    /**
     * Waits retryDelay, then either calls onNetwork at once (when checkDelay is zero or less) or
     * polls until the network is available. Cancelling the enclosing job stops the loop at its
     * delay.
     */
    private suspend fun startNetworkListener(retryDelay: Long = 0L, checkDelay: Long = 0L, onNetwork: () -> Unit) {
        coroutineScope {
            delay(retryDelay)

            if (checkDelay <= 0) {
                onNetwork()
                return@coroutineScope
            }

            while (true) {
                if (isNetworkAvailable()) {
                    Log.d("HCMessagesSender", "has network")
                    onNetwork()
                    break
                }
                delay(checkDelay)
            }
        }
    }

    private val uploadWorkIds = mutableMapOf<String, UUID>()

    /**
     * Reads "fileName" and "progress" from the progress data, defaulting progress to 0, and passes
     * them to that file's listeners.
     */
    private fun handleProgress(workInfo: Data) {
        val fileName = workInfo.getString("fileName")
        val progress = workInfo.getFloat("progress", 0f)

        isNotifying = true

        fileListeners[fileName]?.forEach { ref ->
            ref.get()?.onProgress(fileName, progress)
        }

        isNotifying = false

        flushPendingListeners()
    }

    /**
     * FAILED notifies listeners with isError true and forgets the work id. Any other state with
     * empty outputData is treated as progress. Non-empty output is treated as success, so its
     * values fill a FileAttachment.
     */
    private fun handleWorkInfo(workInfo: WorkInfo) {
        val data = workInfo.outputData
        val keyValueMap = data.keyValueMap

        if (workInfo.state == WorkInfo.State.FAILED) {
            val fileName = data.getString("fileName")

            isNotifying = true

            fileListeners[fileName]?.forEach { ref ->
                ref.get()?.onUploadFinished(fileName, true)
            }

            uploadWorkIds.remove(fileName)

            isNotifying = false

            flushPendingListeners()

            return
        }

        if (keyValueMap.isEmpty()) {
            // in-progress
            handleProgress(workInfo.progress)
        } else {
            // succeeded
            val originalFileName = data.getString("originalFilename")
            val cdnName = data.getString("cdnName")
            val format = data.getString("format")
            val bytes = data.getLong("bytes", 0L)
            val mimeType = data.getString("mimeType")
            val fileAttachment = Message.FileAttachment.FileAttachmentBuilder()
                .withCdnName(cdnName)
                .withExtension(format)
                .withOriginalFilename(originalFileName)
                .withSize(bytes)
                .withResourceType(mimeType)
                .build()

            // On success the attachment is stored under the original name, and every waiting
            // message whose cid still maps to a Message gets it and is scheduled. cids without a
            // message become null and are dropped by mapNotNull.
            if (originalFileName != null && fileAttachment != null) {
                fileInfos[originalFileName] = fileAttachment
                val messages = messageCodesByFile[originalFileName]?.map {
                    messagesByCode[it]
                }
                messages
                    ?.mapNotNull { message ->
                        message?.apply {
                            file = fileAttachment
                        }
                    }
                    ?.forEach {
                        scheduleMessage(it)
                    }

                isNotifying = true

                fileListeners[originalFileName]?.forEach { ref ->
                    ref.get()?.onUploadFinished(originalFileName, false)
                }

                isNotifying = false

                flushPendingListeners()
            }
        }
    }

    /**
     * Uploaded file info by original file name. Entries are never removed here, so later messages
     * with the same name reuse the info without a new upload.
     */
    private val fileInfos = mutableMapOf<String, Message.FileAttachment>()

    /**
     * Called after a successful send. It drops the message by cid, forgets the work id for its
     * file, and removes the file's cid list once it is empty.
     */
    private fun removeMessageFromCaches(message: Message) {
        val fileName = message.file?.originalFilename

        messagesByCode.remove(message.cid)

        uploadWorkIds.remove(fileName)
        messageCodesByFile[fileName]?.let { list ->
            list.removeAll {
                it == message.cid
            }
            if (list.isEmpty()) {
                messageCodesByFile.remove(fileName)
            }
        }
    }

    /**
     * The listeners for each file name, held weakly.
     */
    private val fileListeners = mutableMapOf<String, MutableList<WeakReference<UploadListener>>>()

    /**
     * Additions queued during notification, keyed by file name.
     */
    private val pendingListeners = mutableMapOf<String, WeakReference<UploadListener>>()

    /**
     * Removals queued during notification.
     */
    private val pendingListenerRefs = mutableListOf<WeakReference<UploadListener>>()

    /**
     * Removes the given listener's weak references from the set.
     */
    fun removeListener(listener: MessagesListener) {
        removeAllReferences(listeners, listener)
    }

    /**
     * Cancels the worker, then notifies listeners with isError true and forgets the id. Messages
     * waiting for that file remain in messagesByCode. An unknown name is only logged.
     */
    fun cancelUpload(fileName: String?) {
        val id = uploadWorkIds[fileName]

        id?.let {
            WorkManager.getInstance(context).cancelWorkById(it)

            isNotifying = true

            fileListeners[fileName]?.forEach { ref ->
                ref.get()?.onUploadFinished(fileName, true)
            }

            uploadWorkIds.remove(fileName)

            isNotifying = false

            flushPendingListeners()
        } ?: run {
            Log.i("HCMessagesSender", "Upload worker not found")
        }
    }

    /**
     * A stored Pair is sent as text, with first as the text and second as the subject. A stored
     * Attachment is sent as a file message with default options. The entry is not removed, so
     * calling again sends it again.
     */
    fun sendPendingUpload(
        chatId: Int?,
        uuid: UUID,
        from: String? = null,
        isInternal: Boolean = false,
        clientId: Int? = null
    ) {
        val attachment = pendingUploads[uuid.toString()] ?: return
        if (attachment is Pair<*, *>) {
            sendTextMessage(
                chatId,
                attachment.first as String,
                attachment.second as String?,
                from,
                isInternal = isInternal,
                clientId = clientId
            )
        }
        if (attachment is Attachment) {
            sendFileMessage(chatId, attachment)
        }
    }

    private val pendingUploads = mutableMapOf<String, Any>()

    /**
     * When both from and attachment are given, the attachment overwrites the pair because it is
     * written second.
     */
    fun storePendingUpload(
        uuid: String,
        from: String?,
        contactName: String?,
        attachment: Attachment?
    ) {
        if (from != null) {
            pendingUploads[uuid] = from to contactName
        }
        if (attachment != null) {
            pendingUploads[uuid] = attachment
        }
    }

    /**
     * During a notification loop the listener is only queued; otherwise its id is bound to
     * fileName and it is appended to that file's list.
     */
    fun addFileListener(fileName: String, listener: UploadListener) {
        if (isNotifying) {
            pendingListeners[fileName] = WeakReference(listener)
        } else {
            listenerFileNames.put(listener.id, fileName)

            fileListeners.getOrPut(fileName) {
                mutableListOf()
            }.add(WeakReference(listener))
        }
    }

    /**
     * The direct path also prunes collected references from the file's list and removes the list
     * once it is empty.
     */
    fun removeFileListener(listener: UploadListener) {
        if (isNotifying) {
            pendingListenerRefs.add(WeakReference(listener))
        } else {
            val listenerId = listener.id
            val fileName = listenerFileNames[listenerId]
            val fileNameListeners = fileListeners[fileName]

            fileNameListeners?.removeAll {
                it.get() == null || it.get() == listener
            }

            if (fileNameListeners?.isEmpty() == true) {
                fileListeners.remove(fileName)
            }

            listenerFileNames.remove(listenerId)
        }
    }

    /**
     * Only onChatCreated must be implemented; the other callbacks default to doing nothing.
     */
    interface MessagesListener {
        fun onChatCreated(data: NChatData)

        fun onMessageSent(message: NMessage?) {

        }

        fun onMessagesLoaded(data: List<Message>) {

        }

        fun onError(messageCode: String) {

        }
    }

    /**
     * id is the key in listenerFileNames, so two listeners with the same id share one file-name
     * entry.
     */
    interface UploadListener {
        val id: Int

        fun onProgress(fileName: String?, progress: Float)

        fun onUploadFinished(fileName: String?, isError: Boolean)
    }

    companion object {
        /**
         * CHECK_DELAY is the network poll interval in ms, and RETRY_DELAY is the pause after a
         * failed send.
         */
        private const val CHECK_DELAY = 200L
        private const val RETRY_DELAY = 3000L

        private const val MAX_LENGTH_MESSAGE = 5000
    }
}
