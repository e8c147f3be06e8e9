/*
 * Makes sure each request carries an access token before it proceeds. An unexpired stored token is
 * used directly. An expired one is renewed with the refresh token, or with a full authenticate
 * call when none is stored or the refresh fails. A missing token also triggers a full authenticate
 * call. saveAuthResponse persists the new tokens and the customer id under the current domain.
 * Both renewal paths sleep in one-second steps while the refreshing flag is set. If renewal yields
 * nothing, the request goes out with an empty Authorization header.
 */
package com.synevik.library.repository.remotecalls.interceptors

import com.synevik.library.repository.models.remote.auth.NAuthResponse
import com.synevik.library.repository.remote.api.AuthApi
import com.synevik.library.repository.state.prefs.session.SessionPrefs
import com.synevik.library.repository.state.prefs.domain.DomainPrefs
import com.synevik.library.repository.session.storage.AuthToken
import com.synevik.library.repository.session.storage.TokenStorage
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Interceptor
import okhttp3.Response

internal class AuthInterceptor(
    private val api: AuthApi,
    private val domainRepository: DomainPrefs,
    val customerRepository: SessionPrefs,
    val secureRepository: TokenStorage
) : BaseInterceptor() {

    private var refreshing = AtomicBoolean(false)

    /**
     * Saves the access and refresh tokens with the same expiresIn, and stores the customer id as
     * an Int. Returns the access token, or null when the response or its data is null. A missing
     * domain throws, and BaseInterceptor turns that into a 999 response.
     */
    private fun saveAuthResponse(response: NAuthResponse?): AuthToken? {
        val data = response?.data
        val customerId = response?.customerId
        val domain = domainRepository.domain
            ?: throw RuntimeException("Domain not found")
        val accessToken = data?.let { AuthToken(domain, it.accessToken, it.expiresIn) }
        val refreshToken = data?.let { AuthToken(domain, it.refreshToken, it.expiresIn) }

        accessToken?.let { secureRepository.saveToken(domain, it) }
        refreshToken?.let { secureRepository.saveRefreshToken(domain, it) }
        customerId?.let { customerRepository.userId = it.toInt() }

        return accessToken
    }

    private fun fetchNewAuth(): NAuthResponse? {
        while (refreshing.get()) {
            // wait if another thread updating the auth data
            Thread.sleep(1000)
        }
        val domain = domainRepository.domain
            ?: throw RuntimeException("Domain not found")
        val email = customerRepository.user?.email
        val (origin, signed) = customerRepository.getDeviceInfo()
        // The customer id is sent only when there is no email or the device is signed. Otherwise
        // it is null and only the email identifies the user.
        val customerId = if (email == null || signed) customerRepository.userId else null
        val id: Int = secureRepository.getRegistration()?.id ?: 0
        val secret: String = secureRepository.getRegistration()?.secret ?: ""
        val authHeader = "Bearer product=\"$id\" secret=\"$secret\""
        return try {
            val response = api.authenticate(
                organizationUrl = domain,
                userId = email.orEmpty(),
                customerId = customerId,
                deviceId = origin,
                headers = mapOf("Authorization" to authHeader)
            ).execute().body()
            response.also { refreshing.set(false) }
        } catch (e: Exception) {
            // Returns null on any failure, so the request goes out with an empty Authorization
            // header.
            null.also { e.printStackTrace() }
        }
    }

    /**
     * Sends the refresh token, with the current access token's string form as Authorization. A
     * null body or any exception falls through to fetchNewAuth, so a rejected refresh still ends
     * in a full login attempt.
     */
    private fun refreshToken(refreshToken: AuthToken, accessToken: AuthToken?): NAuthResponse? {
        while (refreshing.get()) {
            // wait if another thread updating the auth data
            Thread.sleep(1000)
        }

        return try {
            val response = api.refreshAuthToken(
                refreshToken = refreshToken.token,
                headers = mapOf("Authorization" to accessToken.toString())
            ).execute().body()

            if (response == null) throw IllegalStateException()
            response.also { refreshing.set(false) }
        } catch (e: Exception) {
            fetchNewAuth()
        }
    }

    @Throws(IOException::class, InterruptedException::class)
    override fun doIntercept(chain: Interceptor.Chain): Response {
        var accessToken = secureRepository.getAccessToken()
        if (accessToken != null) {
            // A token that has not expired is reused with no network call.
            if (accessToken.isExpired) {
                val refreshToken = secureRepository.getRefreshToken()
                accessToken = if (refreshToken == null) {
                    saveAuthResponse(fetchNewAuth())
                } else {
                    saveAuthResponse(refreshToken(refreshToken, accessToken))
                }
            }
        } else {
            accessToken = saveAuthResponse(fetchNewAuth())
        }

        // The header is attached only after the token is resolved, so a renewal's result is what
        // the request carries.
        val request = chain.request()
        val newRequest = request.newBuilder()
            .header("Authorization", accessToken?.toString() ?: "")
            .method(request.method(), request.body())
            .build()

        return chain.proceed(newRequest)
    }
}
