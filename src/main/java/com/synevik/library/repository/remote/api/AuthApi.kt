/*
 * Declares the form-encoded customer login and token-refresh calls on one path, with POST to
 * authenticate and PUT to refresh. Both return a Call, so the caller chooses whether to execute it
 * blocking or to enqueue it.
 */
package com.synevik.library.repository.remote.api

import com.synevik.library.repository.models.remote.auth.NAuthResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT

interface AuthApi {

    /**
     * A null customerId is left out of the form.
     */
    @FormUrlEncoded
    @POST("new-api/customer/auth")
    fun authenticate(
        @Field("organization") organizationUrl: String,
        @Field("user_id") userId: String,
        @Field("customer_id") customerId: Int?,
        @Field("device") deviceId: Int,
        @HeaderMap headers: Map<String, String>?
    ): Call<NAuthResponse>

    @FormUrlEncoded
    @PUT("new-api/customer/auth")
    fun refreshAuthToken(
        @Field("refresh_token") refreshToken: String,
        @HeaderMap headers: Map<String, String>?
    ): Call<NAuthResponse>
}
