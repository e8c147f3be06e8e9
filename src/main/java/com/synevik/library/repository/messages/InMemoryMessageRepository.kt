/*
 * Keeps messages in a list sorted by their time string, so taking or finding without an id returns
 * them in time order. takeByLocalId removes what it returns, while findByLocalId leaves the list
 * as it is.
 */
package com.synevik.library.repository.messages

import com.synevik.library.repository.storage.messages.models.Message

internal class InMemoryMessageRepository : MessageRepository {

    private val messages: MutableList<Message> = mutableListOf()

    /**
     * A null id removes and returns the earliest message. An id with no match returns null and
     * removes nothing.
     */
    override fun takeByLocalId(localId: Int?): Message? {
        val index = localId?.let {
            messages.indexOfFirst { it.localId == localId }
        } ?: return messages.removeFirstOrNull()

        return index
            .takeIf { it >= 0 }
            ?.let(messages::removeAt)
    }

    override fun findByLocalId(localId: Int?): List<Message> {
        return localId?.let {
            messages.filter { it.localId == localId }
        } ?: messages
    }

    override fun add(message: Message) {
        messages += message

        if (messages.size > 1) {
            // Compares the time strings as text, and sortWith keeps equal times in the order they
            // were added.
            messages.sortWith(TimeComparator())
        }
    }

    private class TimeComparator : Comparator<Message> {

        override fun compare(first: Message, next: Message): Int {
            return compareValues(first.time, next.time)
        }
    }
}
