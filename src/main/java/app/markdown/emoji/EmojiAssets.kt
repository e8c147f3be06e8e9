/*
 * Keeps one process-wide holder, created lazily with double-checked locking. The @Volatile field
 * lets threads see a finished instance without locking, and the synchronized block keeps two
 * threads from creating two instances.
 */
package app.markdown.emoji

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** What every rendering of emoji images shares, one per process: the threads that load them. */
class EmojiAssets private constructor() {

    val executor: ExecutorService = Executors.newCachedThreadPool()

    companion object {
        @Volatile
        private var instance: EmojiAssets? = null

        @JvmStatic
        fun getInstance(context: Context): EmojiAssets =
            instance ?: synchronized(this) { instance ?: EmojiAssets().also { instance = it } }
    }
}
