/*
 * Retries a suspend block on IOException with delays of 500, 1000, 1000 ms (doubling, capped at
 * maxDelay). The final attempt lets exceptions propagate, and times of 1 or less makes a single
 * attempt.
 */
package app.synevik.extensions

import android.util.Log
import java.io.IOException
import kotlinx.coroutines.delay

internal suspend fun <T> retryIO(
    times: Int = 20,
    initialDelay: Long = 500L, // 0.5 second
    maxDelay: Long = 1000L, // 1 second
    factor: Double = 2.0,
    block: suspend () -> T
): T {
    var currentDelay = initialDelay
    repeat(times - 1) {
        try {
            return block()
        } catch (e: IOException) {
            // retry after the delay below
        }
        delay(currentDelay)
        currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)

        Log.d("currentDelay", currentDelay.toString())
    }
    return block() // last attempt
}
