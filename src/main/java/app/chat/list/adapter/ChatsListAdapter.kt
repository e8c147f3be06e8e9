/*
 * Holds the customer's chat list in memory and feeds it to a RecyclerView. replaceChats,
 * addChatToTop, updateChat and removeChat all edit the one chats list by chatId, and each edit
 * ends with a full notifyDataSetChanged. Drafts are kept apart in a map by chat id and only change
 * how a row's message line is drawn. Positions below chats.size are chats, and the next position
 * is a single loading footer while isFooterVisible is set. The listener supplies user lookups and
 * receives clicks, plus the new count after most edits.
 */
package app.chat.list.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.LayoutIds
import app.R
import app.chat.model.ChatItem
import app.chat.model.ChatParticipant
import app.chat.sdk.utils.dates.RelativeTimeFormatter
import com.synevik.library.repository.storage.database.entity.chat.draft.DraftMessageEntity
import com.synevik.library.utils.views.avatar_view.HCAvatarView
import com.synevik.library.utils.views.decorations.providers.DividerProvider
import java.util.Date

/**
 * The customer's chats, latest activity first, each with its agent, last message (or unsent
 * draft), time and unread count; a loading row at the end while the next page loads.
 */
internal class ChatsListAdapter(
    private val context: Context,
    private val theme: ThemeColors,
    private val listener: ChatListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DividerProvider {

    /**
     * Passed in once and read by bind on every row; all fields are val, so showing another theme
     * needs a new adapter.
     */
    class ThemeColors(
        val avatarSize: Int,
        val mainColor: Int,
        val onMainColor: Int,
        val titleColor: Int,
        val subtitleColor: Int,
        val messageColor: Int,
        val timeColor: Int,
        val avatarPlaceholderColor: Int,
        val progressColor: Int,
        val backgroundColor: Int
    )

    interface ChatListener {
        /**
         * Receives chats.size after replaceChats, after addChatToTop and after any removeChat that
         * removed a row.
         */
        fun onChatsCountChanged(size: Int)
        fun getCurrentUser(): ChatParticipant?
        fun getUser(userId: Int?): ChatParticipant?
        fun isUserOnline(userId: Int): Boolean
        /**
         * Receives the ChatItem the row was bound with, captured when bind ran.
         */
        fun onChatClick(item: ChatItem)
    }

    /**
     * Chat rows in display order; after every sort the latest lastActivityAt comes first, and the
     * edits keep chatId unique in it.
     */
    private val chats = arrayListOf<ChatItem>()
    /**
     * Draft texts by chat id; a chat with an entry shows its draft instead of its last message.
     */
    private val drafts = mutableMapOf<Int, String>()
    /**
     * One formatter is shared by every row and gets the context once, when the adapter is built.
     */
    private val timeFormatter = RelativeTimeFormatter().apply { setContext(context) }

    var isFooterVisible = false
        set(value) {
            // The early return stops a repeated value from notifying an insert or removal that did
            // not happen.
            if (field == value) return
            field = value
            // The footer always sits at position chats.size: with 20 chats it is inserted or
            // removed at position 20.
            if (value) notifyItemInserted(chats.size) else notifyItemRemoved(chats.size)
        }

    /**
     * Merges a page into the list: a chatId already present replaces that entry in place, a new
     * one is appended, and then the whole list is re-sorted. Chats missing from the page stay, so
     * this never shrinks the list. An empty page still re-sorts and notifies.
     */
    fun replaceChats(list: List<ChatItem>) {
        list.forEach { chat ->
            val index = chats.indexOfFirst { it.chatId == chat.chatId }
            // Example: the list holds chat 5; a page with chats 5 and 9 replaces 5 in place and
            // appends 9.
            if (index >= 0) chats[index] = chat else chats.add(chat)
        }
        // sortByDescending is stable, so chats with equal lastActivityAt keep their relative
        // order.
        chats.sortByDescending { it.lastActivityAt }
        notifyDataSetChanged()
        listener.onChatsCountChanged(chats.size)
    }

    /**
     * Puts the chat at position 0 without sorting, after dropping any entry with the same chatId;
     * a later replaceChats or updateChat re-sorts and may move it down.
     */
    fun addChatToTop(chat: ChatItem) {
        chats.removeAll { it.chatId == chat.chatId }
        chats.add(0, chat)
        notifyDataSetChanged()
        listener.onChatsCountChanged(chats.size)
    }

    /**
     * Calls merge on the stored item instead of replacing it, then re-sorts; an unknown chatId
     * falls back to addChatToTop, which also reports the new count.
     */
    fun updateChat(chat: ChatItem) {
        val index = chats.indexOfFirst { it.chatId == chat.chatId }
        if (index < 0) return addChatToTop(chat)
        chats[index].merge(chat)
        chats.sortByDescending { it.lastActivityAt }
        notifyDataSetChanged()
    }

    fun removeChat(chat: ChatItem) {
        // Removes every entry with that chatId; when none matched, nothing is notified.
        if (chats.removeAll { it.chatId == chat.chatId }) {
            notifyDataSetChanged()
            listener.onChatsCountChanged(chats.size)
        }
    }

    /**
     * Empties the list only; the drafts and the footer flag are kept.
     */
    fun clearChats() {
        chats.clear()
        notifyDataSetChanged()
    }

    /** A draft with no text is a sent one: the chat shows its last message again. */
    fun updateDraft(draft: DraftMessageEntity) {
        // Null and whitespace-only text both remove the draft.
        if (draft.text.isNullOrBlank()) drafts.remove(draft.chatId) else drafts[draft.chatId] = draft.text
        val index = chats.indexOfFirst { it.chatId == draft.chatId }
        // Only the row of a chat already in the list is redrawn; a draft for a chat that is not
        // listed is still stored and shows once that chat is added.
        if (index >= 0) notifyItemChanged(index)
    }

    /**
     * No decoration type and no extra offset for any position, the footer included.
     */
    override fun getItemDecorType(position: Int) = 0

    override fun getItemOffset(position: Int) = 0

    /**
     * Example: 20 chats with the footer visible give 21 items.
     */
    override fun getItemCount() = chats.size + if (isFooterVisible) 1 else 0

    /**
     * Positions at or past chats.size are the footer; with the footer hidden, no such position is
     * asked for.
     */
    override fun getItemViewType(position: Int) = if (position < chats.size) TYPE_CHAT else TYPE_FOOTER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Chat rows use this adapter's own list-item layout, and the footer uses the shared
        // loading layout in an anonymous holder that has nothing to bind.
        return if (viewType == TYPE_CHAT) ChatHolder(inflater.inflate(R.layout.hc_chats_list_item, parent, false))
        else object : RecyclerView.ViewHolder(inflater.inflate(LayoutIds.item_loading, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders are skipped, so the footer position never indexes into chats.
        if (holder is ChatHolder) holder.bind(chats[position])
    }

    /**
     * Inner, so bind reads the adapter's listener, theme, drafts and context directly.
     */
    private inner class ChatHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val avatar: HCAvatarView = view.findViewById(R.id.hc_chat_item_avatar)
        private val name: TextView = view.findViewById(R.id.hc_chat_item_name)
        private val message: TextView = view.findViewById(R.id.hc_chat_item_message)
        private val time: TextView = view.findViewById(R.id.hc_chat_item_time)
        private val unread: TextView = view.findViewById(R.id.hc_chat_item_unread)

        fun bind(chat: ChatItem) {
            val agent = listener.getUser(chat.agentId)
            // The chat's own title wins, then the agent's name; when both are null the name is
            // left empty.
            name.text = chat.title ?: agent?.name
            name.setTextColor(theme.titleColor)
            avatar.placeholderText = agent?.initials
            // An agent colour of 0 counts as unset and falls back to the theme's placeholder
            // colour, as a missing agent does.
            avatar.backgroundPlaceholderColor = agent?.color?.takeIf { it != 0 } ?: theme.avatarPlaceholderColor
            // The main colour is used only when agentId is set and isUserOnline returns true; a
            // null id or an offline agent gets the background colour.
            avatar.borderColor = if (chat.agentId?.let(listener::isUserOnline) == true) theme.mainColor else theme.backgroundColor
            val draft = drafts[chat.chatId]
            // A draft replaces the last message, wrapped in the hc_draft format string, and the
            // next line gives it the main colour.
            message.text = draft?.let { context.getString(R.string.hc_draft, it) } ?: chat.lastMessage?.text
            message.setTextColor(if (draft != null) theme.mainColor else theme.messageColor)
            // A zero or negative timestamp shows no time; any other value is read as epoch
            // milliseconds by Date.
            time.text = chat.lastActivityAt.takeIf { it > 0 }?.let { timeFormatter.format(Date(it)) }
            time.setTextColor(theme.timeColor)
            // The badge hides at zero, but its text and colours are still set every time, so a
            // recycled view never keeps an old count.
            unread.visibility = if (chat.unreadCount > 0) View.VISIBLE else View.GONE
            unread.text = chat.unreadCount.toString()
            unread.setBackgroundColor(theme.mainColor)
            unread.setTextColor(theme.onMainColor)
            // The listener captures this chat, so rebinding the holder replaces it with the
            // current one.
            itemView.setOnClickListener { listener.onChatClick(chat) }
        }
    }

    private companion object {
        const val TYPE_CHAT = 0
        const val TYPE_FOOTER = 1
    }
}
