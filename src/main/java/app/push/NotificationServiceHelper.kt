/*
 * Fetches and deletes the Firebase Cloud Messaging token, turning the Play Services Task callbacks
 * into suspend functions. getToken first checks that the Firebase classes are present and that an
 * app is initialized. It then calls requestToken, which suspends until one of two listeners
 * resumes the continuation. Every failure path in getToken ends in an empty string rather than an
 * exception, so callers must treat "" as meaning no token.
 */
package app.push

import android.content.Context
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import app.log.AppLogger
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class NotificationServiceHelper() {

    suspend fun getToken(context: Context): String {
        if (!isInitialized(context)) {
            AppLogger.logError("HCLog", "Firebase disabled")
            return ""
        }

        return try {
            requestToken() ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    private suspend fun requestToken(): String? {
        // Both listeners share the same continuation, and a failed task can fire both of them; the
        // isActive checks let only the first one resume it.
        return suspendCancellableCoroutine { cont ->
            try {
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener(TokenCompleteListener(cont))
                    .addOnFailureListener(TokenFailureListener(cont))
            } catch (e: Exception) {
                if (cont.isActive) cont.resumeWithException(e)
            }
        }
    }

    private class TokenCompleteListener(
        private val cont: CancellableContinuation<String?>
    ) : OnCompleteListener<String> {
        override fun onComplete(task: Task<String>) {
            try {
                // Reading the result of a failed task throws, and the catch below passes that
                // exception to the continuation; getToken then maps it to "".
                val r: String? = task.result
                val result = if (task.isSuccessful && r != null) r else null
                if (cont.isActive) cont.resume(result)
            } catch (e: Exception) {
                if (cont.isActive) cont.resumeWithException(e)
            }
        }
    }

    private class TokenFailureListener(
        private val cont: CancellableContinuation<String?>
    ) : OnFailureListener {
        override fun onFailure(e: Exception) {
            if (cont.isActive) cont.resumeWithException(e)
        }
    }

    // Firebase is optional; check that its classes are on the classpath.
    private fun isFirebaseAvailable(): Boolean {
        return try {
            Class.forName("com.google.firebase.FirebaseApp")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    fun isInitialized(context: Context): Boolean {
        // The classpath check runs before FirebaseApp is referenced, and an empty getApps list
        // means no Firebase app has been set up for this context.
        return if (!isFirebaseAvailable()) false
        else FirebaseApp.getApps(context).isNotEmpty()
    }

    suspend fun deleteToken() {
        // Returns without doing anything when the Firebase classes are absent.
        if (!isFirebaseAvailable()) return
        suspendCoroutine<Unit> { cont ->
            try {
                FirebaseMessaging.getInstance().deleteToken()
                cont.resume(Unit)
            } catch (e: IOException) {
                e.printStackTrace()
                cont.resumeWithException(e)
            }
        }
    }
}
