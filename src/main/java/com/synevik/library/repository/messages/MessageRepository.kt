/*
 * Store of messages that can be taken, found or added by a nullable local id.
 */
package com.synevik.library.repository.messages

import com.synevik.library.repository.storage.messages.models.Message

interface MessageRepository {

    fun takeByLocalId(localId: Int?): Message?
    fun findByLocalId(localId: Int?): List<Message>
    fun add(message: Message)
}
