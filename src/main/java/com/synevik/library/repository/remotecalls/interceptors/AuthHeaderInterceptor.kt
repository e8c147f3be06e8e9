/*
 * Sets an Authorization header built from the stored registration's id and secret on every
 * request, replacing any existing value, then passes the request on unchanged otherwise.
 */
package com.synevik.library.repository.remotecalls.interceptors

import com.synevik.library.repository.session.storage.TokenStorage
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

internal class AuthHeaderInterceptor(
    private val secureRepository: TokenStorage
): BaseInterceptor() {

    @Throws(IOException::class)
    override fun doIntercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // When there is no registration, id falls back to 0 and secret to an empty string, and the
        // header is still sent.
        val id: Int = secureRepository.getRegistration()?.id ?: 0
        val secret: String = secureRepository.getRegistration()?.secret ?: ""
        val authHeader = "Bearer product=\"${id}\" secret=\"${secret}\""

        val request = original.newBuilder()
            .header("Authorization", authHeader)
            .method(original.method(), original.body())
            .build()

        return  chain.proceed(request)
    }
}
