/*
 * Exposes suspend functions for a chat and knowledge-base client over three injected API objects.
 * One Api instance handles device-scoped calls such as chats, messages, customer events and
 * message read/open/click/reply markers. A second Api instance handles product-level calls such as
 * applications, departments and device registration, and a KnowledgeBaseApi handles articles,
 * categories and ratings. Most methods run their call inside retryIO, passing 2, 3 or 5 where
 * given and otherwise its default, and several return only the response's data field. The class
 * holds no state beyond the three APIs, so its methods need no calling order.
 */
package com.synevik.library.repository.remotecalls

import app.synevik.extensions.formatTimestampWithFraction
import app.synevik.extensions.now
import app.synevik.extensions.retryIO
import com.synevik.library.repository.models.remote.customer.NDeviceOut
import com.synevik.library.repository.models.remote.device.new_api.NDeviceResponse
import com.synevik.library.repository.models.remote.knowledge_base.search.NKbSearchResponse
import com.synevik.library.repository.remote.api.Api
import com.synevik.library.repository.remote.api.KnowledgeBaseApi
import okhttp3.MultipartBody

/**
 * apiDevice and apiProduct share the Api type, so the field a method names is the only thing
 * deciding which instance receives the call; swapping them would send requests to the other one.
 */
internal class RemoteRepository(
    private val apiDevice: Api,
    private val apiProduct: Api,
    private val apiKb: KnowledgeBaseApi
) {
    suspend fun loadApplication(id: Int) = retryIO {
        apiProduct.getApplicationAsync(id)
    }

    suspend fun loadDepartments(customerId: Int) = retryIO {
        apiProduct.loadDepartments(customerId)
    }.data

    suspend fun registerDevice(customer: NDeviceOut) = retryIO(3) {
        apiProduct.registerDeviceAsync(customer)
    }

    suspend fun getUnreadChatsCountAsync() = retryIO(3) {
        // Unwraps the response's data and returns only its unreadChatsCount.
        apiDevice.getUnreadChatsCountAsync()
    }.data.unreadChatsCount

    suspend fun logout() {
        retryIO(2) {
            apiDevice.logoutAsync()
        }
    }

    /**
     * Not wrapped in retryIO, so any exception from pingOnlineAsync reaches the caller directly.
     */
    suspend fun pingOnline() {
        apiDevice.pingOnlineAsync()
    }

    suspend fun endChat(id: Int) {
        retryIO(5) {
            // Ending a chat is an update that sets the status field to 5, through the same
            // endpoint rateChat uses for ratings.
            apiDevice.updateChatAsync(id, hashMapOf("status" to 5))
        }
    }

    suspend fun getChat(id: Int) = retryIO {
        apiDevice.getChatAsync(id)
    }

    suspend fun getBroadcastChat(id: Int) = retryIO {
        apiDevice.getBroadcastChatAsync(id)
    }

    suspend fun getChatMessages(chatId: Int, params: HashMap<String, Any>) =
        retryIO {
            apiDevice.getChatMessagesAsync(chatId, params)
        }

    suspend fun getBroadcastChatMessages(broadcastId: Int, params: HashMap<String, Any>) =
        retryIO {
            apiDevice.getBroadcastChatMessagesAsync(broadcastId, params)
        }

    /**
     * Unlike most methods here, the upload is issued directly without retryIO.
     */
    suspend fun uploadFile(part: MultipartBody.Part) = apiDevice.uploadFileAsync(part)

    suspend fun searchChatsAsync(queryMap: HashMap<String, Any>) = retryIO {
        apiDevice.searchChatsAsync(queryMap)
    }.data

    /**
     * Returns the given name rather than anything from the server response.
     */
    suspend fun sendCustomerEvent(id: Int, name: String, data: Map<String, Any>): String {
        // The timestamp is taken once, before retryIO, so every attempt inside it sends the same
        // created_at value.
        val attributes: HashMap<String, Any> = hashMapOf(
            "name" to name,
            "created_at" to now().formatTimestampWithFraction(),
            "data" to data
        )

        retryIO(2) {
            // The body nests the event as data, an array holding one map whose attributes key
            // holds the map built above.
            apiDevice.customerEventAsync(
                id,
                hashMapOf("data" to arrayOf(hashMapOf("attributes" to attributes)))
            )
        }

        return name
    }

    suspend fun search(query: String): NKbSearchResponse {
        return retryIO {
            // The query string is sent under the searchQuery key.
            apiKb.searchArticles(hashMapOf("searchQuery" to query))
        }
    }

    suspend fun getKbCategory(id: Int) = retryIO {
        apiKb.getCategory(id)
    }.data

    suspend fun getKbCategories() = retryIO {
        apiKb.getCategories()
    }.data

    suspend fun getKbArticle(articleId: Int) = retryIO {
        apiKb.getArticle(articleId)
    }.data

    /**
     * The branch sits inside the retry block, so each attempt re-evaluates it. Example: ratingId 7
     * calls updateRating(7, {article, type, id=7}); ratingId 0 or below calls
     * createRating({article, type}) without an id.
     */
    suspend fun rateArticle(articleId: Int, type: Int, ratingId: Int) = retryIO(3) {
        if (ratingId > 0) {
            val queryMap = hashMapOf(
                "article" to articleId,
                "type" to type,
                "id" to ratingId
            )
            apiKb.updateRating(ratingId, queryMap)
        } else {
            val queryMap = hashMapOf(
                "article" to articleId,
                "type" to type
            )
            apiKb.createRating(queryMap)
        }
    }

    /**
     * Whatever getKnowledgeBase returns is discarded; this method returns Unit.
     */
    suspend fun getKnowledgeBaseConfig() {
        retryIO {
            apiKb.getKnowledgeBase()
        }
    }

    suspend fun rateChat(chatId: Int, rating: Int) {
        retryIO(5) {
            apiDevice.updateChatAsync(chatId, hashMapOf("rating" to rating))
        }
    }

    suspend fun readChat(chatId: Int, isBroadcast: Boolean) {
        retryIO(2) {
            // isBroadcast alone selects between the broadcast and regular read endpoints for the
            // same chatId.
            if (isBroadcast) {
                apiDevice.readBroadcastChatAsync(chatId)
            } else {
                apiDevice.readChatAsync(chatId)
            }
        }
    }

    suspend fun updateUser(id: Int, customer: NDeviceOut): NDeviceResponse {
        return retryIO(3) {
            apiDevice.updateUserAsync(id, customer)
        }
    }

    /**
     * This and the five marker methods below share one pattern: a single device call for the
     * chatId inside retryIO(2), with nothing returned.
     */
    suspend fun setManualMessageOpened(chatId: Int) {
        retryIO(2) {
            apiDevice.openManualMessageAsync(chatId)
        }
    }

    suspend fun setManualMessageClicked(chatId: Int) {
        retryIO(2) {
            apiDevice.setManualMessageClickedAsync(chatId)
        }
    }

    suspend fun setManualMessageReplied(chatId: Int) {
        retryIO(2) {
            apiDevice.setManualMessageRepliedAsync(chatId)
        }
    }

    suspend fun setAutoMessageOpened(chatId: Int) {
        retryIO(2) {
            apiDevice.openAutoMessageAsync(chatId)
        }
    }

    suspend fun setAutoMessageClicked(chatId: Int) {
        retryIO(2) {
            apiDevice.setAutoMessageClickedAsync(chatId)
        }
    }

    suspend fun setAutoMessageReplied(chatId: Int) {
        retryIO(2) {
            apiDevice.setAutoMessageRepliedAsync(chatId)
        }
    }
}
