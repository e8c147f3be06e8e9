/*
 * Declares the four chat-writing calls as a narrower contract, which Api implements with HTTP
 * verbs and paths. Code that only creates chats or sends, edits or replies to messages can depend
 * on this interface alone.
 */
package com.synevik.library.repository.remote.api

import com.synevik.library.repository.storage.messages.models.Conversation
import com.synevik.library.repository.storage.messages.models.MessageDraft
import com.synevik.library.repository.storage.messages.models.MessageModel
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatResponse
import com.synevik.library.repository.models.remote.messages.NSentResponse
import retrofit2.http.Body
import retrofit2.http.Path

internal interface ChatApi {

    suspend fun createChatAsync(@Body conversation: Conversation): NChatResponse

    suspend fun sendMessageAsync(
        @Path("chatId") id: Int,
        @Body message: MessageModel
    ): NSentResponse

    suspend fun replyBroadcastChatAsync(
        @Path("chatId") id: Int,
        @Body message: HashMap<String, Any>
    ): NChatResponse

    /**
     * Targets one message within one chat, so both ids fill the path.
     */
    suspend fun updateMessageAsync(
        @Path("chatId") chatId: Int,
        @Path("messageId") messageId: Int,
        @Body message: MessageDraft
    ): NSentResponse
}
