/*
 * Provides a RecycledViewPool that can be filled ahead of time with view holders made by a
 * ViewHolderCreator. prefetch forwards requests to the creator. Each created holder comes back
 * through putViewFromCreator, which reports its creation time to the pool by reflection and then
 * stores it. Pool misses are reported to the creator. clear and release shut the creator down
 * along with the pool.
 */
package com.synevik.library.utils.recycler_view

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope

class PrefetchRecycledViewPool(context: Context, scope: CoroutineScope) : RecyclerView.RecycledViewPool(),
    ViewPrefetcher {
    private val prefetcher = ViewHolderCreator(
        context = context,
        scope = scope,
        onViewCreated = ::putViewFromCreator,
    )

    override suspend fun prefetch(
        viewType: Int,
        count: Int,
        creator: suspend (ViewGroup, Int) -> RecyclerView.ViewHolder,
    ) {
        // A count of zero or less throws IllegalArgumentException before anything is queued.
        require(count > 0)
        prefetcher.prefetch(creator, viewType, count)
    }

    override fun clear() {
        prefetcher.clear()
        super.clear()
    }

    override fun getRecycledView(viewType: Int): RecyclerView.ViewHolder? {
        return super.getRecycledView(viewType).also {
            // A miss is reported only when the pool had no holder of that type.
            if (it == null) prefetcher.onViewMissing(viewType)
        }
    }

    override fun putRecycledView(scrap: RecyclerView.ViewHolder) {
        // The capacity of this type is set to 20 on every put, including prefetched holders.
        setMaxRecycledViews(scrap.itemViewType, 20)
        super.putRecycledView(scrap)
    }

    fun release() {
        prefetcher.release()
        // The pool's private attach method is called by reflection after the creator is released.
        // Failures are ignored.
        callAttach()
    }

    /**
     * The creation time is recorded before the holder is stored, so the pool's own create-time
     * estimate includes prefetched holders.
     */
    private fun putViewFromCreator(holder: RecyclerView.ViewHolder, createTime: Long) {
        callFactorInCreateTime(holder.viewType, createTime)
        putRecycledView(holder)
    }
}
