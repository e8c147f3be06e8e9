/*
 * Declares the customer REST endpoints as Retrofit suspend functions, covering devices,
 * application data, chats, broadcast chats, messages, uploads, message tracking, ping and server
 * time. Model-returning methods yield the decoded body, and a non-2xx status surfaces as an
 * HttpException. Response<Unit> methods instead hand the status to the caller. The four
 * chat-writing calls come from ChatApi, and this interface supplies their verbs and paths.
 */
package com.synevik.library.repository.remote.api

import com.synevik.library.repository.storage.messages.models.Conversation
import com.synevik.library.repository.storage.messages.models.MessageDraft
import com.synevik.library.repository.storage.messages.models.MessageModel
import com.synevik.library.repository.models.remote.application.GetApplicationResponse
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatResponse
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatsResponse
import com.synevik.library.repository.models.remote.chats.unread.HUnreadChatsCount
import com.synevik.library.repository.models.remote.customer.NDeviceOut
import com.synevik.library.repository.models.remote.departments.NDepartmentsResponse
import com.synevik.library.repository.models.remote.device.new_api.NDeviceResponse
import com.synevik.library.repository.models.remote.messages.NMessagesResponse
import com.synevik.library.repository.models.remote.messages.NSentResponse
import com.synevik.library.repository.models.upload.NResponseUpload
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Keeps the Map<String, Any> and HashMap<String, Any> parameters free of wildcard types in the JVM
 * signatures, because Retrofit rejects wildcards when it parses parameter types.
 */
@JvmSuppressWildcards
internal interface Api : ChatApi {

    /**
     * Returns Response<Unit>, so a failed logout status comes back in the response rather than
     * being thrown.
     */
    @DELETE("new-api/customer/auth")
    suspend fun logoutAsync(): Response<Unit>

    @POST("api/v2/devices")
    suspend fun registerDeviceAsync(@Body device: NDeviceOut): NDeviceResponse

    @GET("api/v2/applications/{appId}")
    suspend fun getApplicationAsync(@Path("appId") appId: Int): GetApplicationResponse

    /**
     * Each map entry becomes a query parameter whose value is converted with toString, and the map
     * type admits no null values.
     */
    @GET("new-api/customer/chat")
    suspend fun searchChatsAsync(@QueryMap options: Map<String, Any>): NChatsResponse

    @GET("new-api/customer/unread-chats")
    suspend fun getUnreadChatsCountAsync(): HUnreadChatsCount

    @GET("new-api/customer/chat/{id}")
    suspend fun getChatAsync(@Path("id") id: Int): NChatResponse

    @GET("new-api/customer/broadcast-chat/{id}")
    suspend fun getBroadcastChatAsync(@Path("id") id: Int): NChatResponse

    @GET("new-api/customer/broadcast-chat/{id}/messages")
    suspend fun getBroadcastChatMessagesAsync(
        @Path("id") id: Int,
        @QueryMap queryOptions: Map<String, Any>
    ): NMessagesResponse

    @GET("new-api/customer/chat/{id}/messages")
    suspend fun getChatMessagesAsync(
        @Path("id") id: Int,
        @QueryMap queryOptions: Map<String, Any>
    ): NMessagesResponse

    @POST("new-api/customer/chat")
    override suspend fun createChatAsync(@Body conversation: Conversation): NChatResponse

    /**
     * The map is serialized as the JSON request body, not as query parameters.
     */
    @PUT("new-api/customer/chat/{chatId}")
    suspend fun updateChatAsync(
        @Path("chatId") id: Int,
        @Body queryOptions: Map<String, Any>
    ): Response<Unit>

    @PUT("new-api/customer/chat/{chatId}/read")
    suspend fun readChatAsync(@Path("chatId") id: Int): Response<Unit>

    @PUT("new-api/customer/broadcast-chat/{chatId}/read")
    suspend fun readBroadcastChatAsync(@Path("chatId") id: Int): Response<Unit>

    @POST("new-api/customer/chat/{chatId}/messages")
    override suspend fun sendMessageAsync(
        @Path("chatId") id: Int,
        @Body message: MessageModel
    ): NSentResponse

    /**
     * Edits one message of a chat.
     */
    @PUT("new-api/customer/chat/{chatId}/messages/{messageId}")
    override suspend fun updateMessageAsync(
        @Path("chatId") chatId: Int,
        @Path("messageId") messageId: Int,
        @Body message: MessageDraft
    ): NSentResponse

    /**
     * Unlike sendMessageAsync, this takes a free-form map as the body and returns the chat rather
     * than a sent-message response.
     */
    @POST("new-api/customer/broadcast-chat/{chatId}/reply")
    override suspend fun replyBroadcastChatAsync(
        @Path("chatId") id: Int,
        @Body message: HashMap<String, Any>
    ): NChatResponse

    @POST("api/v2/devices/{deviceId}/events")
    suspend fun customerEventAsync(
        @Path("deviceId") deviceId: Int,
        @Body body: HashMap<String, Any>
    ): Response<Unit>

    /**
     * Uses PATCH on the same api/v2/devices resource that registerDeviceAsync posts to, identified
     * by deviceId.
     */
    @PATCH("api/v2/devices/{deviceId}")
    suspend fun updateUserAsync(
        @Path("deviceId") deviceId: Int,
        @Body user: NDeviceOut
    ): NDeviceResponse

    @GET("api/v2/ping")
    suspend fun pingOnlineAsync(): String

    @Multipart
    @POST("uploadcare")
    suspend fun uploadFileAsync(@Part file: MultipartBody.Part): NResponseUpload

    @GET("new-api/application/{appId}/departments")
    suspend fun loadDepartments(@Path("appId") appId: Int): NDepartmentsResponse

    /**
     * Auto messages use the api/v2 routes and manual messages use the api/v3 routes. Each kind has
     * opened, replied and clicked calls keyed by broadcastId, and all of them return empty
     * responses.
     */
    @POST("api/v2/auto-messages/opened/{broadcastId}")
    suspend fun openAutoMessageAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    @POST("api/v2/auto-messages/replied/{broadcastId}")
    suspend fun setAutoMessageRepliedAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    @POST("api/v2/auto-messages/clicked/{broadcastId}")
    suspend fun setAutoMessageClickedAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    @POST("api/v3/manual-messages/opened/{broadcastId}")
    suspend fun openManualMessageAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    @POST("api/v3/manual-messages/replied/{broadcastId}")
    suspend fun setManualMessageRepliedAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    @POST("api/v3/manual-messages/clicked/{broadcastId}")
    suspend fun setManualMessageClickedAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    /**
     * Returns the raw body unparsed, and the caller must read it and then close it to release the
     * connection.
     */
    @GET("time")
    suspend fun getSeverTimeAsync(): ResponseBody

    /**
     * Sits under new-api/agent rather than the customer routes and returns the updated chat.
     */
    @PUT("new-api/agent/chat/{id}")
    suspend fun setChatStatusAsync(
        @Path("id") id: Int,
        @Body queryOptions: Map<String, Any>
    ): NChatResponse
}
