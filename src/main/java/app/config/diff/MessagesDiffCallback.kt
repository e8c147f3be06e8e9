/*
 * Feeds DiffUtil the old and new message snapshots. Identity comes from ChatMessage.isSameAs, and
 * a content change from ChatMessage's equals. A difference that equals ignores is therefore not
 * dispatched as a change.
 */
package app.config.diff

import androidx.recyclerview.widget.DiffUtil
import app.chat.message.ChatMessage

/**
 * Tells the chat list which messages stayed (the same server id, or the same local id while one
 * is unsent) and which of those changed.
 */
internal class MessagesDiffCallback(
    private val oldList: List<ChatMessage>,
    private val newList: List<ChatMessage>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].isSameAs(newList[newItemPosition])

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
