/*
 * Shows upload progress for a chat message's file on top of the base message holder. It gets the
 * uploader from the SyneVik Koin container and takes a fresh id from it. When the uploader reports
 * an active upload for the file name, it shows the progress bar and cancel button and registers
 * itself as that file's listener. Progress callbacks update the bar, and a finished upload
 * unsubscribes it. bind hides the progress, so bindUpload has to run after bind.
 */
package app.chat.holder.base

import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.synevik.library.R
import com.synevik.library.core.SyneVik
import com.synevik.library.core.options.design.HCChatAreaTheme
import com.synevik.library.repository.messages.MessagesSender
import app.log.AppLogger
import app.chat.message.ChatMessage
import app.chat.message.MessagePosition
import chat.adapters.factory.ChatListener
import com.synevik.library.utils.views.HCCircularProgressBar
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal abstract class BaseHolder(
    view: View,
    chatAreaTheme: HCChatAreaTheme,
    listener: ChatListener
) : BaseMessageHolder(view, chatAreaTheme, listener),
    MessagesSender.UploadListener, KoinComponent {

    /**
     * Resolved lazily through the getKoin override below; the next line reads it during
     * construction, so the SyneVik container must be ready before any holder is created.
     */
    private val repository: MessagesSender by inject()
    /**
     * Taken once per holder instance, so id stays the same no matter how many messages the holder
     * binds.
     */
    private val typeId = repository.nextId()
    override val id: Int get() = typeId

    private val progressContainer: View = view.findViewById(R.id.hc_progress_bar_container)
    private val progressBar: HCCircularProgressBar = view.findViewById(R.id.hc_progress_bar)
    private val cancelButton: AppCompatImageButton = view.findViewById(R.id.hc_action_cancel)

    init {
        // The retry button is looked up but not wired to any action
        val retryButton: AppCompatImageButton = view.findViewById(R.id.hc_action_retry)
    }

    protected val isSubscribed: Boolean
        get() = subscribed
    private var subscribed = false

    /**
     * Cancels by the bound message's file name, which is null when no message or file is bound.
     */
    private fun onCancelClicked(view: View) {
        repository.cancelUpload(message?.file?.name)
    }

    override fun bind(
        chatMessage: ChatMessage,
        showDate: Boolean,
        position: MessagePosition
    ) {
        super.bind(chatMessage, showDate, position)

        // Every bind starts with the progress hidden, so a reused holder doesn't show the previous
        // message's upload.
        progressContainer.visibility = View.GONE

        cancelButton.setOnClickListener { onCancelClicked(it) }
    }

    fun bindUpload() {
        // A message without a file path gets no progress views and no listener.
        val hasFile = message?.file?.path != null
        AppLogger.logDebug(TAG, "isUpload: ${message?.fromOutbound}")

        if (!hasFile) {
            progressContainer.visibility = View.GONE
            return
        }

        val fileName = message?.file?.name

        // The uploader alone decides whether this file is uploading; false hides both the bar and
        // the cancel button and registers no listener.
        subscribed = repository.hasUpload(fileName)

        progressContainer.visibility = if (subscribed) View.VISIBLE else View.GONE
        cancelButton.visibility = if (subscribed) View.VISIBLE else View.GONE

        if (fileName == null) {
            AppLogger.logDebug(TAG, "Can't subscribe. The fileName is null")
            return
        }

        if (subscribed) {
            repository.addFileListener(fileName, this)
            progressContainer.visibility = View.VISIBLE
        }
    }

    fun unsubscribe() {
        progressContainer.visibility = View.GONE
        repository.removeFileListener(this)
        message?.fromOutbound = false
        subscribed = false
    }

    /**
     * Called for both success and error, so either outcome hides the bar, drops the listener and
     * clears fromOutbound.
     */
    override fun onUploadFinished(fileName: String?, isError: Boolean) {
        unsubscribe()
    }

    override fun onProgress(fileName: String?, progress: Float) {
        progressContainer.visibility = View.VISIBLE
        // The value is multiplied by 100 before the bar gets it, so 0.42 is shown as 42.
        progressBar.setProgress(progress * 100)
        AppLogger.logDebug(TAG, "wtf, progress? : ${progress * 100}")
    }

    /**
     * Makes Koin lookups, including the inject above, resolve in the SyneVik container instead of
     * the global one.
     */
    override fun getKoin(): Koin = SyneVik.koinApp.koin

    companion object Factory {
        private const val TAG = "HCBaseLoadingHolder"
    }
}
