/*
 * Shows chat messages in a RecyclerView, newest first, and adds an optional loading row after the
 * last message. Callers change the list through setMessages, mergeMessages, removeMessage,
 * markAsRead and clear. Most of these build a copy of the list, reset the bubble position of the
 * neighbours they touch, and pass the copy to applyDiff. applyDiff sorts the copy, swaps it in and
 * dispatches the DiffUtil result. onBindViewHolder works out each bubble's grouping from the items
 * next to it and writes it back into the message. getItemOffset later reads that value to set the
 * spacing.
 */
package chat.adapters.factory

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.chat.holder.DateHolder
import app.chat.holder.LoadingHolder
import app.chat.holder.base.BaseHolder
import app.chat.holder.base.BaseMessageHolder
import app.chat.message.ChatMessage
import app.chat.message.MessagePosition
import app.chat.message.MessageType
import app.config.diff.MessagesDiffCallback
import app.synevik.extensions.intDpToPx
import app.synevik.extensions.isSameDay
import com.synevik.library.utils.views.decorations.providers.DividerProvider

internal class ChatAdapter internal constructor(
    private val parent: ViewGroup,
    private val hasHeader: Boolean,
    private val chatViewHolderFactory: ChatViewHolderFactory
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    DividerProvider {

    /**
     * This is the backing list for every position except the loading row. getMessages hands out
     * this same list object, not a copy.
     */
    private val messages: MutableList<ChatMessage> = mutableListOf()

    /**
     * When true, one extra row at index messages.size is reported as MessageType.LOADING.
     */
    private var loading: Boolean = false
    /**
     * The setter only stores the value. Holders receive it through setParentId the next time they
     * are bound.
     */
    private var selectedMessageId: Int? = null

    fun getSelectedMessageId() = selectedMessageId

    // Newest messages first
    private class MessageComparator<T> : Comparator<T> {
        override fun compare(p0: T, p1: T): Int {

            val message1 = p1 as ChatMessage
            val message2 = p0 as ChatMessage

            // Comparing the second argument to the first reverses the order. For compare(10:00,
            // 10:05) the result is positive, so 10:05 sorts first.
            return message1.createdAt.compareTo(message2.createdAt)
        }
    }

    /**
     * Appends data after the current messages without sorting, unlike applyDiff. The diff is
     * worked out against old + data before the first appended item has its bubble position reset.
     */
    internal fun setMessages(data: MutableList<ChatMessage>) {
        val diffResult = DiffUtil.calculateDiff(
            MessagesDiffCallback(messages, messages + data)
        )
        val preparedList = messages.toMutableList()
        val position = preparedList.size
        preparedList.addAll(data)

        clearBubblePosition(position, preparedList)

        messages.clear()
        messages.addAll(preparedList)

        diffResult.dispatchUpdatesTo(this)
    }

    private fun clearBubblePosition(position: Int, list: MutableList<ChatMessage>) {
        // Swaps in a copy with scope NONE, so the grouping is computed again on the next bind. A
        // position outside the list, such as -1, does nothing.
        list.getOrNull(position)?.let {
            val newItem = ChatMessage(it)

            newItem.scope = MessagePosition.NONE

            list.removeAt(position)
            list.add(position, newItem)
        }
    }

    /**
     * The insertion at index 0 does not fix the final order, because applyDiff sorts by createdAt.
     * Only the item at index 1 has its scope reset.
     */
    private fun prependMessages(list: MutableList<ChatMessage>, preparedList: MutableList<ChatMessage> = messages.toMutableList()) {
        preparedList.addAll(0, list)

        clearBubblePosition(1, preparedList)

        return applyDiff(preparedList)
    }

    private fun applyDiff(newList: List<ChatMessage>) {
        val sortedList = newList.sortedWith(MessageComparator())
        val diffResult = DiffUtil.calculateDiff(MessagesDiffCallback(messages, sortedList))
        messages.clear()
        // The new list is sorted before the diff is calculated, so the dispatched diff matches
        // the stored order.
        messages.addAll(sortedList)
        diffResult.dispatchUpdatesTo(this)
    }

    private fun getMessageAt(position: Int): ChatMessage? {
        return messages.getOrNull(position)
    }

    internal fun removeMessage(message: ChatMessage) {
        var index = -1

        // Matches by messageId or chatId, as indexOfMessage does, not by object identity.
        indexOfMessage(message, messages).let { index = it }

        if (index >= 0 && index < itemCount) {
            messages.removeAt(index)
            notifyItemRemoved(index)

            val preparedList = messages.toMutableList()

            // After index 3 is removed from six items, the old index 4 moves to 3. Both it and
            // index 2 lose their bubble position. For index 0, the call with -1 does nothing.
            clearBubblePosition(index, preparedList)
            clearBubblePosition(index - 1, preparedList)

            return applyDiff(preparedList)
        }
    }

    internal fun setSelectedMessageId(id: Int?) {
        selectedMessageId = id
    }

    internal fun setLoading(loading: Boolean) {
        if (this.loading != loading) {
            this.loading = loading

            if (this.loading) {
                // The loading row's position equals messages.size, one past the last message.
                notifyItemInserted(messages.size)
            } else {
                notifyItemRemoved(messages.size)
            }
        } else if (loading != this.loading && loading) {
            notifyItemChanged(itemCount - 1)
        }
    }

    internal fun getFirstMessageId(): Int {
        // Returns the item at index 0, which is the newest once applyDiff has sorted the list.
        // Returns -1 when the list is empty.
        return messages.getOrNull(0)?.messageId ?: -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        chatViewHolderFactory.createViewHolder(parent, viewType)

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        if (holder is BaseHolder) {
            // Each attach binds the upload and each detach unsubscribes, so the two calls stay
            // paired for every visible holder.
            holder.bindUpload()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)

        if (holder is BaseHolder) {
            holder.unsubscribe()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LoadingHolder) {
            return holder.applyIndicatorColor()
        }

        getMessageAt(position)?.let {
            if (holder is DateHolder) {
                return holder.bindDate(it)
            }

            // The list runs newest first, so position + 1 holds an older message and position - 1
            // a newer one.
            val nextItem = getMessageAt(position + 1)
            val prevItem = getMessageAt(position - 1)

            val showTimestamp = !it.createdAt.isSameDay(nextItem?.createdAt)
            val bottomGroup = it.isSameGroup(nextItem)
            val topGroup = prevItem.isSameGroup(it)

            // Three messages from the same agent on the same day at positions 0, 1 and 2 become
            // LAST, MIDDLE and FIRST.
            val bubblePosition = when {
                bottomGroup.not() && topGroup.not() -> MessagePosition.SINGLE
                bottomGroup.not() && topGroup -> MessagePosition.FIRST
                bottomGroup && topGroup -> MessagePosition.MIDDLE
                bottomGroup && topGroup.not() -> MessagePosition.LAST
                else -> MessagePosition.SINGLE
            }

            // Storing scope here lets getItemOffset space rows without recomputing their
            // neighbours.
            it.scope = bubblePosition
            it.local = showTimestamp

            if (holder is BaseMessageHolder) {
                holder.setParentId(selectedMessageId)

                holder.bind(it, showTimestamp, bubblePosition)
            }
        }
    }

    private fun ChatMessage?.isSameGroup(itemAtPrevPos: ChatMessage?): Boolean {
        // A missing item on either side never joins a group, so the list ends count as group
        // edges.
        itemAtPrevPos ?: return false
        this ?: return false

        return this.isTech == itemAtPrevPos.isTech &&
                this.agentId == itemAtPrevPos.agentId &&
                this.role == itemAtPrevPos.role &&
                this.createdAt.isSameDay(itemAtPrevPos.createdAt)
    }

    internal fun getMessages() = messages

    override fun getItemViewType(position: Int): Int =
        if (loading && position == itemCount - 1) {
            MessageType.LOADING.raw()
        } else {
            (getMessageAt(position)?.source ?: MessageType.NONE).raw()
        }

    override fun getItemCount(): Int = messages.size + if (loading) 1 else 0

    // Extra space above the first item, larger when a header is shown
    override fun getItemDecorType(parentItemPosition: Int): Int = when {
        // Position 0 gets 28 dp converted to pixels with a header, or 10 dp without one. Every
        // other position gets 0.
        parentItemPosition == 0 && hasHeader -> parent.context.intDpToPx(28)
        parentItemPosition == 0 && hasHeader.not() -> parent.context.intDpToPx(10)
        else -> 0
    }

    // Bubbles continuing a group sit closer together
    override fun getItemOffset(itemPosition: Int): Int {
        val message = try {
            getMessageAt(itemPosition)
        } catch (e: Exception) {
            null
        }

        // Missing, loading and system rows get no offset.
        if (message == null || message.source == MessageType.LOADING || message.source == MessageType.SYSTEM) return 0

        return when (message.scope) {
            // FIRST, SINGLE and NONE fall to the 10 dp branch, so a reset scope gets full spacing
            // until the next bind.
            MessagePosition.MIDDLE, MessagePosition.LAST ->
                parent.context.intDpToPx(3)
            else ->
                parent.context.intDpToPx(10)
        }
    }

    private fun indexOfMessage(saught: ChatMessage, containedIn: List<ChatMessage>): Int {
        // Returns the first match. A messageId of 0 or a blank chatId on an item never counts as a
        // match, and -1 means none was found.
        containedIn.forEachIndexed { index, item ->
            if ((item.messageId != 0 && item.messageId == saught.messageId) ||
                (!item.chatId.isNullOrBlank() && item.chatId == saught.chatId)
            ) {
                return index
            }
        }

        return -1
    }

    internal fun mergeMessages(messages: MutableList<ChatMessage>) {
        val preparedList = this.messages.toMutableList()

        val newItems = mutableListOf<ChatMessage>()

        messages.forEach {
            // Looks up the stored list, not preparedList. The indices still line up because
            // preparedList only has items replaced in place.
            val index = indexOfMessage(it, this.getMessages())

            if (index >= 0 && index < itemCount) {
                val value = preparedList[index]
                val newItem = value.mergedWith(it)

                preparedList[index] = newItem

                // The message after a merged one has its grouping reset, because the merged
                // content may change how the two group.
                clearBubblePosition(index + 1, preparedList)
            } else {
                newItems.add(it)
            }
        }

        // New items are prepended to the list that holds the merged edits.
        return if (newItems.isEmpty()) {
            applyDiff(preparedList)
        } else {
            prependMessages(newItems, preparedList)
        }
    }

    internal fun clear() {
        val size = messages.size
        messages.clear()
        // Only message rows are reported removed. The loading row and the loading flag stay as
        // they were.
        notifyItemRangeRemoved(0, size)
    }

    internal fun markAsRead(messagesIds: List<Int>) {
        val preparedList = messages.toMutableList()

        for (index in preparedList.indices) {
            val item = preparedList[index]
            if (messagesIds.contains(item.messageId)) {
                // Replacing the item at the same index keeps the size unchanged, so the index loop
                // stays valid.
                preparedList.removeAt(index)

                val newItem = ChatMessage(item)
                newItem.read = true

                preparedList.add(index, newItem)
            }
        }

        return applyDiff(preparedList)
    }
}
