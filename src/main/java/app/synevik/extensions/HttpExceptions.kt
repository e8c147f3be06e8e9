/*
 * Classifies exceptions by HTTP status. Anything but a Retrofit HttpException yields false.
 */
package app.synevik.extensions

import retrofit2.HttpException

val Exception.isAuthError get() = this is HttpException && (code() == 401 || code() == 403)
val Exception.isBadRequestOrNotFound get() = this is HttpException && (code() == 400 || code() == 404)
