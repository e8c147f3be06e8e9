/*
 * Converts remote messages to a ChatMessageList in input order and flags whether rating is open,
 * judged by marker texts among the messages.
 */
package com.synevik.library.repository.models.mappers.messages

import kit.base.app.ui.models.messages.ChatMessageList
import com.synevik.library.repository.models.remote.messages.NMessage

internal class MessageItemsListMapper {

    suspend fun map(list: List<NMessage>): ChatMessageList {
        val mapper = MessageItemMapper()
        val data = list.map { mapper.map(it) }
            .toMutableList()

        // indexOfFirst gives -1 when no text matches exactly, so only whether a marker is present
        // matters.
        val requestedRatingIndex = data.indexOfFirst { it.text == "request_rating" }
        val setRatingIndex = data.indexOfFirst { it.text == "set_rating" }

        // Rating is available only when it was requested and not yet set
        val includeRatingMessages =
            requestedRatingIndex >= 0 && setRatingIndex < 0

        // For example, [hello, request_rating] gives indices 1 and -1, so rateAvailable is true. A
        // set_rating message anywhere makes it false.
        return ChatMessageList(
            data = data,
            rateAvailable = includeRatingMessages
        )

    }

}
