/*
 * Turns edits in a text field into typing start and stop callbacks and an empty-state callback on
 * a Listener. onTextChanged cancels the pending stop, then afterTextChanged re-arms it on a
 * main-looper Handler, so typing is reported as ended only after typingTimeoutMs with no edits;
 * cancel drops whatever is still pending.
 */
package app.markdown.emoji

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

class DebouncedTextWatcher(
    private val typingTimeoutMs: Long = 1000L,
    private val pauseTimeoutMs: Long = 2000L,
    private val listener: Listener
) : TextWatcher {

    companion object

    private var isEmpty = false
    private var typing = false
    private var lastInputTime = 0L
    private var lastTypingTime = 0L

    /**
     * Reports the starting flag value, so the listener begins in step with isEmpty.
     */
    init {
        listener.onEmptyStateChanged(false)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val stopTypingRunnable = Runnable { stopTyping() }

    private fun stopTyping() {
        // 500 ms tolerance for the delayed callback
        if (System.currentTimeMillis() > lastInputTime + typingTimeoutMs - 500) {
            typing = false
            listener.onTypingChanged(false)
        }
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }

    override fun afterTextChanged(editable: Editable) {
        if (editable.toString().isNotEmpty() && !typing) {
            listener.onTypingChanged(true)
        }
        // A new burst starts the pause clock now, so the check below repeats onTypingChanged(true)
        // only during unbroken typing, at most once per pauseTimeoutMs minus 500 ms, which is 1500
        // ms with defaults.
        if (!typing)
            lastTypingTime = System.currentTimeMillis()
        if (System.currentTimeMillis() > lastTypingTime + pauseTimeoutMs - 500) {
            lastTypingTime = System.currentTimeMillis()
            listener.onTypingChanged(true)
        }
        typing = true
        lastInputTime = System.currentTimeMillis()
        handler.postDelayed(stopTypingRunnable, typingTimeoutMs)
        // Only transitions are reported: the flag flips once each time the text moves between
        // blank and non-blank.
        if (editable.isBlank() && isEmpty) {
            isEmpty = false
            listener.onEmptyStateChanged(false)
        } else if (!editable.isBlank() && !isEmpty) {
            isEmpty = true
            listener.onEmptyStateChanged(true)
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        handler.removeCallbacks(stopTypingRunnable)
    }

    interface Listener {
        fun onTypingChanged(isTyping: Boolean)
        fun onEmptyStateChanged(isEmpty: Boolean)
    }
}
