/*
 * Wraps android.util.Log so that error, exception and debug messages are written only while
 * RemoteConfig.allowErrorLogging is true; otherwise each call does nothing.
 */
package app.log

import android.util.Log
import app.config.RemoteConfig

object AppLogger {
    @JvmStatic
    fun logException(tag: String, exception: Exception) {
        if (RemoteConfig.allowErrorLogging) {
            // With an empty message, the exception and its stack trace carry all the logged
            // detail.
            Log.e(tag, "", exception)
        }
    }

    @JvmStatic
    fun logDebug(tag: String, message: Any) {
        if (RemoteConfig.allowErrorLogging) {
            Log.d(tag, message.toString())
        }
    }

    @JvmStatic
    fun logError(tag: String, message: Any) {
        if (RemoteConfig.allowErrorLogging) {
            Log.e(tag, message.toString())
        }
    }
}
