/*
 * Turns RecyclerView view types into chat message view holders, inflating each item layout and,
 * for most types, an icon into its icon frame. The layout inflater and icon mapper are built
 * lazily from the first parent's context. A prefetching pool is created once, and on each
 * initViewPool call a coroutine asks it to pre-build holders for every type through
 * createViewHolder. The factory passes itself to the holders as their ChatListener and forwards
 * each callback to an outer listener that can be set or cleared at any time. setChatAreaTheme must
 * run before any holder is created.
 */
package chat.adapters.factory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.messenger.sdk.BoolResources
import app.ViewIds
import app.chat.message.ChatMessage
import app.chat.message.MessageType
import app.chat.model.ChatParticipant
import app.chat.holder.ArticleMessageHolder
import app.chat.holder.DateHolder
import app.chat.holder.FileMessageHolder
import app.chat.holder.ImageMessageHolder
import app.chat.holder.LoadingHolder
import app.chat.holder.TextMessageHolder
import app.chat.holder.UrlPreviewHolder
import app.chat.theme.IconMapper
import app.config.attachments.Attachment
import app.common.api.models.chat.load.ChatLoadResult
import com.synevik.library.core.options.design.HCChatAreaTheme
import com.synevik.library.utils.recycler_view.PrefetchRecycledViewPool
import com.synevik.library.utils.recycler_view.ViewPrefetcher
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ChatViewHolderFactory : ChatListener, CoroutineScope {

    /**
     * Each read builds a context from a new Job and the main dispatcher, so launched work starts
     * on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.Main

    private lateinit var layoutsRtlController: IconMapper
    private lateinit var inflater: LayoutInflater

    private lateinit var chatAreaTheme: HCChatAreaTheme
    private lateinit var viewPool: PrefetchRecycledViewPool

    /**
     * Holders get the factory itself rather than this listener, so setListener or clearListener
     * takes effect for holders that already exist.
     */
    private var listener: ChatListener? = null

    fun createViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Runs on every call, but it only builds objects the first time. A later parent with a
        // different context still reuses the first context's inflater and RTL flag.
        initInflaters(parent)
        val type = MessageType.fromValue(viewType)
        val view = inflateWithFrame(parent, type)

        // The checks run in order and the first match wins. A type that matches none of them gets
        // a LoadingHolder, which receives no listener. chatAreaTheme must already be set, or this
        // throws.
        return if (type.isText()) {
            TextMessageHolder(
                view, chatAreaTheme, this
            )
        } else if (type.isUrlPreview()) {
            UrlPreviewHolder(
                view, chatAreaTheme, this
            )
        } else if (type.isImage()) {
            ImageMessageHolder(
                view, chatAreaTheme, this
            )
        } else if (type.isFile()) {
            FileMessageHolder(
                view, chatAreaTheme, this
            )
        } else if (type.isArticle()) {
            ArticleMessageHolder(
                view, chatAreaTheme, this
            )
        } else if (type.isDate()) {
            DateHolder(
                view, chatAreaTheme, this
            )
        } else {
            LoadingHolder(view, chatAreaTheme)
        }
    }

    private fun initInflaters(
        parent: ViewGroup
    ) {
        if (!::layoutsRtlController.isInitialized) {
            layoutsRtlController = IconMapper(parent.context.resources.getBoolean(BoolResources.isRtl))
        }
        if (!::inflater.isInitialized) {
            inflater = LayoutInflater.from(parent.context)
        }
    }

    private fun inflateWithFrame(
        parent: ViewGroup,
        type: MessageType
    ): View {
        val view = inflateItemView(parent, type)
        // The icon is skipped only when a type is both a card and a date. A type that is just one
        // of these still gets its icon.
        if (!(type.isCard() && type.isDate())) {
            inflateIcon(view, type)
        }
        return view
    }

    private fun inflateIcon(
        view: View,
        type: MessageType
    ) {
        val layoutResource = layoutsRtlController.getTypeIconRes(type)
        val iconFrame = view.findViewById<FrameLayout>(ViewIds.iconFrame)

        // The icon is inflated with attachToRoot set to false and then added by hand. If the
        // layout has no icon frame, nothing is inflated.
        iconFrame?.addView(inflater.inflate(layoutResource, iconFrame, false))
    }

    private fun inflateItemView(
        parent: ViewGroup,
        type: MessageType
    ): View {
        // Agent and system types use the tail layout, which gets a flag that is true only for
        // agents. All other types take their layout from the status icon resource.
        return if (type.isAgent() || type.isSystem()) {
            inflater.inflate(layoutsRtlController.getTailRes(type.isAgent()), parent, false)
        } else {
            val layoutResource = layoutsRtlController.getStatusIconRes(type)
            inflater.inflate(layoutResource, parent, false)
        }
    }

    /**
     * Throws if initViewPool has not yet been called.
     */
    fun getViewPool(): PrefetchRecycledViewPool = viewPool

    fun initViewPool(context: Context) {
        if (!::viewPool.isInitialized) {
            // The pool is built and released only on the first call. Later calls skip this step
            // and go straight to the prefetch below.
            viewPool = PrefetchRecycledViewPool(context, this)
            viewPool.release()
        }
        // Runs on every call, so calling initViewPool again queues another round of prefetching.
        prefetchItems(getViewPool())
    }

    /**
     * Gives the value passed to prefetch next to each view type: 30 for customer and agent text,
     * and 2 for every other type.
     */
    private val MessageType.spanCount: Int
        get() {
            return when (this) {
                MessageType.TEXT_CUSTOMER,
                MessageType.TEXT_AGENT -> 30
                else -> 2
            }
        }

    // Pre-creates view holders for every message type except NONE.
    private fun prefetchItems(prefetcher: ViewPrefetcher) {
        // Launches on the main dispatcher. Each factory lambda switches context with withContext
        // before calling createViewHolder, which inflates views.
        launch {
            MessageType.values()
                .filter { it != MessageType.NONE }
                .forEach { type ->
                    prefetcher.prefetch(type.getViewType(), type.spanCount) { parent, viewType ->
                        withContext(coroutineContext) {
                            createViewHolder(parent, viewType)
                        }
                    }
                }
        }
    }

    /**
     * This override and the ones below forward their arguments unchanged to the outer listener.
     * While no listener is set, they do nothing.
     */
    override fun sendMessage(
        chatId: String?,
        textMessage: String?,
        localId: String?,
        senderName: String?,
        senderEmail: String?,
        badgeType: ChatMessage.MessageBadge.BadgeType?,
        parentId: Int?
    ) {
        listener?.sendMessage(
            chatId,
            textMessage,
            localId,
            senderName,
            senderEmail,
            badgeType,
            parentId
        )
    }

    override fun openFile(
        url: String?,
        attachment: Attachment?,
        fileName: String?
    ) {
        listener?.openFile(url, attachment, fileName)
    }

    override fun dialNumber(
        phoneNumber: String?,
        badgeType: ChatMessage.MessageBadge.BadgeType?,
        broadcastId: Int?
    ) {
        listener?.dialNumber(phoneNumber, badgeType, broadcastId)
    }

    override fun reloadMessages() {
        listener?.reloadMessages()
    }

    override fun openLink(
        url: String?,
        badgeType: ChatMessage.MessageBadge.BadgeType?,
        broadcastId: Int?
    ) {
        listener?.openLink(url, badgeType, broadcastId)
    }

    override fun sendEmail(
        email: String?,
        badgeType: ChatMessage.MessageBadge.BadgeType?,
        broadcastId: Int?
    ) {
        listener?.sendEmail(email, badgeType, broadcastId)
    }

    override fun cancelMessage(
        localId: String?,
        badgeType: ChatMessage.MessageBadge.BadgeType?,
        parentId: Int?
    ) {
        listener?.cancelMessage(localId, badgeType, parentId)
    }

    /**
     * These getters return null while no listener is set, as well as whenever the listener itself
     * returns null.
     */
    override fun getOperator(): ChatParticipant? = listener?.getOperator()

    override fun getCurrentUser(): ChatParticipant? = listener?.getCurrentUser()

    override fun getUserById(id: Int?) = listener?.getUserById(id)

    override fun openImagePreview(
        authorName: String?,
        imageUrl: String?,
        message: ChatMessage
    ) {
        listener?.openImagePreview(authorName, imageUrl, message)
    }

    override fun scrollToMessage(model: ChatMessage) {
        listener?.scrollToMessage(model)
    }

    override fun loadPreview(
        url: String?,
        callback: (ChatLoadResult) -> Unit
    ) {
        // If no listener is set, the callback is dropped and never invoked.
        listener?.loadPreview(url, callback)
    }

    override fun showMessageMenu(
        authorName: String?,
        message: ChatMessage
    ) {
        listener?.showMessageMenu(authorName, message)
    }

    /**
     * Must be called before the first createViewHolder or prefetch, because every holder reads
     * this theme.
     */
    fun setChatAreaTheme(chatAreaTheme: HCChatAreaTheme) {
        this.chatAreaTheme = chatAreaTheme
    }

    fun setListener(listener: ChatListener) {
        this.listener = listener
    }

    /**
     * Drops the reference so that callbacks from existing holders are ignored until a new listener
     * is set.
     */
    fun clearListener() {
        listener = null
    }
}
