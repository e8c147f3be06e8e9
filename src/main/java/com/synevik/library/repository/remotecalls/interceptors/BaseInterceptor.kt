/*
 * Wraps subclass interception so that any exception from doIntercept becomes a synthetic HTTP/1.1
 * response instead of propagating to the caller. That response has code 999, message Error and the
 * exception text as its body.
 */
package com.synevik.library.repository.remotecalls.interceptors

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

abstract class BaseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        try { doIntercept(chain) } catch (e: Exception) {
            Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(999)
                .message("Error")
                .body(ResponseBody.create(null, "{$e}"))
                .build()
        }

    @Throws(IOException::class, InterruptedException::class)
    abstract fun doIntercept(chain: Interceptor.Chain): Response
}
