/*
 * Declares the knowledge-base endpoints as Retrofit suspend functions, covering the base
 * configuration, categories, article search and retrieval, and article ratings.
 */
package com.synevik.library.repository.remote.api

import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticleResponse
import com.synevik.library.repository.models.remote.knowledge_base.base.NKbConfigResponse
import com.synevik.library.repository.models.remote.knowledge_base.categories.NCategoryDetailsResponse
import com.synevik.library.repository.models.remote.knowledge_base.categories.NKbCategoriesResponse
import com.synevik.library.repository.models.remote.knowledge_base.rating.NRatingResponse
import com.synevik.library.repository.models.remote.knowledge_base.search.NKbSearchResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap

@JvmSuppressWildcards
internal interface KnowledgeBaseApi {

    /**
     * Paths that begin with a slash resolve from the host root of the base URL. Paths without one,
     * such as api/category, resolve against the base URL's path. The two forms reach the same
     * place only when the base URL has no path beyond the host.
     */
    @GET("/api/knowledgebase")
    suspend fun getKnowledgeBase(): NKbConfigResponse

    @GET("/api/category/{categoryId}")
    suspend fun getCategory(@Path("categoryId") categoryId: Int): NCategoryDetailsResponse

    @GET("api/category")
    suspend fun getCategories(): NKbCategoriesResponse

    @GET("api/search")
    suspend fun searchArticles(@QueryMap queryOptions: Map<String, Any>): NKbSearchResponse

    @GET("/api/article/{articleId}")
    suspend fun getArticle(@Path("articleId") articleId: Int): NKbArticleResponse

    /**
     * Creates a rating from a map sent as the JSON body, and updateRating changes an existing
     * rating by ratingId using the same kind of map.
     */
    @POST("/api/rating")
    suspend fun createRating(@Body queryOptions: Map<String, Any>): NRatingResponse

    @PUT("/api/rating/{ratingId}")
    suspend fun updateRating(
        @Path("ratingId") ratingId: Int,
        @Body queryOptions: Map<String, Any>
    ): NRatingResponse
}
