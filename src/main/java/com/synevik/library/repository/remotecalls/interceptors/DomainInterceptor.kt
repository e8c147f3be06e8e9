/*
 * Rewrites each request URL by putting the stored domain in place of the _dps_ placeholder. It
 * also sets fixed SDK-Version, User-Agent and Connection headers.
 */
package com.synevik.library.repository.remotecalls.interceptors

import com.synevik.library.repository.state.prefs.domain.DomainPrefs
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

internal class DomainInterceptor(
    private val domainRepository: DomainPrefs
) : BaseInterceptor() {

    @Throws(IOException::class)
    override fun doIntercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val domain = domainRepository.domain ?: throw IOException("wrong domain: null")

        // Replaces every occurrence in the full URL string, not only in the host. A null domain or
        // an unparseable result throws IOException, which BaseInterceptor turns into a 999
        // response.
        val stringUrl = original.url().toString().replace("_dps_", domain)
        val url = HttpUrl.parse(stringUrl) ?: throw IOException("wrong domain: $stringUrl")

        val requestBuilder = original.newBuilder()
            .header("SDK-Version", "3.2.0")
            .header("User-Agent", "SDK android")
            .header("Connection", "close")
            .url(url)

        return chain.proceed(requestBuilder.build())
    }
}
