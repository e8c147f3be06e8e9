package app.markdown.emoji

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

/**
 * Prevents excessive calls to action when typing in a TextView.
 * Each time the user presses a key, the delay is restarted, so that
 * the action is not triggered until the user pauses typing.
 *
 * @param delayMillis the duration of the pause before triggering action
 * @param action the action to run after the debounce period is complete
 */
internal class DebouncingTextWatcher(
    val delayMillis: Long = 1000L,
    val action: () -> Unit
) : Handler(Looper.getMainLooper()), TextWatcher {

    /**
     * Runs on the main looper; the action fires only if more than delayMillis minus 500 ms passed
     * since the last edit, e.g. 500 ms with the default 1000.
     */
    private val runnable = Runnable {
        // for the rare case that afterTextChanged is immediately followed by another onTextChanged
        // we only trigger action if at least delayMillis-500 has elapsed
        val elapsed = System.currentTimeMillis()
        if (elapsed > lastEventTime + delayMillis - 500) {
            action()
        }
    }
    private var lastEventTime: Long = 0L

    override fun afterTextChanged(s: Editable?) {
        schedule()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Each keystroke drops the pending run, so only the last pause triggers the action.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        cancel()
    }

    private fun schedule() {
        // The time stamp is taken on scheduling so the runnable can check how long typing has
        // paused.
        lastEventTime = System.currentTimeMillis()
        postDelayed(runnable, delayMillis)
    }

    private fun cancel() {
        removeCallbacks(runnable)
    }
}
