/*
 * Call prefetch for each view type first. onViewMissing, clear and release then act only on what
 * prefetch registered.
 */
package com.synevik.library.utils.recycler_view

import android.content.Context
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

/**
 * Builds view holders ahead of use on the given scope and hands each, with the time it took to
 * build, to onViewCreated. A type that ran short in the pool gets one more holder built.
 */
class ViewHolderCreator(
    context: Context,
    private val scope: CoroutineScope,
    private val onViewCreated: (RecyclerView.ViewHolder, Long) -> Unit,
) {
    /**
     * A detached layout that is never shown; each creator gets it as the parent to build its
     * holder against.
     */
    private val parent: ViewGroup = FrameLayout(context)
    private val creators = HashMap<Int, suspend (ViewGroup, Int) -> RecyclerView.ViewHolder>()
    private val jobs = mutableListOf<Job>()

    fun prefetch(creator: suspend (ViewGroup, Int) -> RecyclerView.ViewHolder, viewType: Int, count: Int) {
        // The creator is remembered for each type so onViewMissing can build more later; a second
        // prefetch for the same type replaces it.
        creators[viewType] = creator
        create(viewType, count)
    }

    fun onViewMissing(viewType: Int) {
        if (creators.containsKey(viewType)) create(viewType, 1)
    }

    private fun create(viewType: Int, count: Int) {
        val creator = creators[viewType] ?: return
        jobs += scope.launch {
            repeat(count) {
                // Cancellation is noticed before each build, so clear stops the loop between
                // holders.
                if (!isActive) return@launch
                val start = SystemClock.uptimeMillis()
                val holder = creator(parent, viewType)
                // The build time is in uptime milliseconds: a start at 1000 and an end at 1012
                // report 12.
                onViewCreated(holder, SystemClock.uptimeMillis() - start)
                // Lets other coroutines on the dispatcher run between two builds.
                yield()
            }
        }
    }

    fun clear() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }

    fun release() {
        clear()
        creators.clear()
        // Cancels every child of the scope, including coroutines launched on it by other code.
        scope.coroutineContext.cancelChildren()
    }
}
