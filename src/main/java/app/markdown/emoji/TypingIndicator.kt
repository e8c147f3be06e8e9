/*
 * Tracks which users are typing and turns them into a label for a Listener. onUserTyping adds a
 * user and schedules a TypingTimeout on a main-looper Handler, or pushes back the one already
 * pending for that id; a fired timeout drops the user. After either change the label is read
 * through the agentTypingText delegate, whose getter rebuilds it from typingUsers and activeIds on
 * every read.
 */
package app.markdown.emoji

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import app.PluralIds
import com.synevik.library.repository.models.socket.TypingUser
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

@SuppressLint("CheckResult")
class TypingIndicator(private val context: Context,
                      private val listener: Listener,
                      private val timeoutMs: Long = 2_000L,
                      private val color: Int? = null) {

    internal companion object

    /**
     * quantity is passed as the plurals resource id and count picks the form.
     */
    private fun pluralTypingText(quantity: Int, count: Int): String {
        return context.resources.getQuantityString(quantity, count)
    }

    private val ignoredIds = mutableListOf<Int>()

    @SuppressLint("CheckResult")
    fun onUserTyping(user: TypingUser?) {
        // A user is tracked unless the id is ignored.
        if (user != null && !ignoredIds.contains(user.userId)) {
            // Timers are keyed by userId, so a repeat event only restarts that user's timer and
            // leaves typingUsers as it was; only the first event adds the user.
            timeoutRunnables[user.userId]?.run {
                handler.removeCallbacks(this)
                handler.postDelayed(this, timeoutMs)
            } ?: run {
                TypingTimeout(user).run {
                    timeoutRunnables.put(user.userId, this)
                    handler.postDelayed(this, timeoutMs)
                    typingUsers.add(user)
                }
            }
            listener.onTypingTextChanged(agentTypingText)
        }
    }

    private val pluralsTyping = PluralIds.typing

    private val timeoutRunnables = SparseArray<Runnable>()

    private val typingUsers = mutableListOf<TypingUser>()
    private val handler = Handler(Looper.getMainLooper())
    fun ignoreUsers(vararg ids: Int) {
        ignoredIds.addAll(ids.asList())
    }

     /**
      * Filled by callers; when the only typing user is listed here, the label is the count-0
      * plural text with no name.
      */
     val activeIds = mutableListOf<Int>()
    private val typingTextDelegate = TypingTextDelegate()
    private var agentTypingText by typingTextDelegate

    /**
     * Also forgets ignored and active ids and cancels every pending timeout, without calling the
     * listener.
     */
    fun clear() { activeIds.clear()
         ignoredIds.clear()
         timeoutRunnables.clear()
         typingUsers.clear()
         handler.removeCallbacksAndMessages(null)
    }

    private inner class TypingTextDelegate : ReadWriteProperty<Any?, SpannableString?> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): SpannableString? {
            if (typingUsers.isEmpty())
                return null

            val authors = StringBuilder()
            val prepared = (if (typingUsers.size == 1 &&
                activeIds.contains(typingUsers[0].userId)) {
                pluralTypingText(pluralsTyping, 0)
            } else {
                // first names, comma separated, followed by the plural text
                typingUsers.indices.forEach {
                    typingUsers[it].name.orEmpty().split(" ").first()?.let { name ->
                        authors.append(name)
                        if (it != typingUsers.size - 1)
                            authors.append(",")
                        authors.append(" ")
                    }
                }
                authors.append(pluralTypingText(pluralsTyping, typingUsers.size))
                authors.toString()
            })

            val result = SpannableString(prepared)
            color?.run {
                result.setSpan(ForegroundColorSpan(this), 0, prepared.length, Spanned.SPAN_COMPOSING)
            }
            return result
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: SpannableString?) {
            value?.run {
                color?.run {
                    setSpan(ForegroundColorSpan(this), 0, length, Spanned.SPAN_COMPOSING)
                }
            }
        }
    }

    private inner class TypingTimeout(private val user: TypingUser) : Runnable {
        override fun run() {
            // Removes the instance stored on the first event, then frees the id so a later event
            // starts a new timer.
            typingUsers.remove(user)
            timeoutRunnables.remove(user.userId)
            listener.onTypingTextChanged(agentTypingText)
        }
    }

    interface Listener {
        fun onTypingTextChanged(text: SpannableString?)
    }
}
