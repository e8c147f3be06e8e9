/*
 * Fires onLoadMore when a RecyclerView scrolls close to the end of its items, with page numbers
 * counted from startingPageIndex. On each scroll, onScrolled finds the last visible position for
 * linear, grid or staggered layouts. It then detects a shrunken list and resets, marks a pending
 * load finished once the item count grows, and requests the next page when the threshold is
 * reached. The loading and previousTotalItemCount fields carry this state between scrolls. Callers
 * should call resetState when the data set is replaced.
 */
package com.synevik.library.utils.list

import android.content.Context
import android.net.ConnectivityManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.log.AppLogger

abstract class EndlessScrollListener : RecyclerView.OnScrollListener() {

    /**
     * This is the number of items, or rows for grids, left before the end at which a load starts.
     */
    private val visibleThreshold = 5
    private var currentPage = 0
    private var previousTotalItemCount = 0
    /**
     * The listener starts in the loading state, so no page is requested until the first data
     * arrives.
     */
    private var loading = true
    private var startingPageIndex = 0

    abstract fun onLoadMore(page: Int, totalItemCount: Int, view: RecyclerView)

    /**
     * This restores the starting state. The next growth past one item ends the wait and allows
     * paging again.
     */
    fun resetState() {
        currentPage = startingPageIndex
        previousTotalItemCount = 0
        loading = true
    }

    /**
     * The first element seeds the maximum. An empty array returns 0.
     */
    private fun findMaxPosition(positions: IntArray): Int {
        var maxPosition = 0
        for (index in positions.indices) {
            if (index == 0) {
                maxPosition = positions[index]
            } else if (positions[index] > maxPosition) {
                maxPosition = positions[index]
            }
        }
        return maxPosition
    }

    /**
     * This returns false when there is no active network, so no page is requested and the next
     * scroll tries again.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = view.layoutManager ?: return

        var lastVisibleItemPosition = 0
        val totalItemCount = layoutManager.itemCount
        var inStaggeredGridLayoutMode = false
        var inGridLayoutMode = false
        // Threshold scaled by the span count of grid layouts
        var threshold = visibleThreshold

        // Grid checks must come before the LinearLayoutManager branch below, because
        // GridLayoutManager is a subclass of it. For example, with 3 spans the threshold becomes 5
        // × 3 = 15.
        if (layoutManager is GridLayoutManager) {
            inGridLayoutMode = true
            threshold *= layoutManager.spanCount
        }

        if (layoutManager is StaggeredGridLayoutManager) {
            inStaggeredGridLayoutMode = true
            threshold *= layoutManager.spanCount
        }
        super.onScrolled(view, dx, dy)

        when {
            inStaggeredGridLayoutMode -> {
                val positions = (layoutManager as StaggeredGridLayoutManager)
                    .findLastVisibleItemPositions(null)
                lastVisibleItemPosition = findMaxPosition(positions)
            }

            inGridLayoutMode -> {
                lastVisibleItemPosition =
                    (layoutManager as GridLayoutManager).findLastVisibleItemPosition()
            }

            layoutManager is LinearLayoutManager -> {
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            }
        }

        // A drop of more than one item counts as a new list. For example, a previous total of 40
        // and a current total of 38 cause a reset, while 39 does not.
        if (totalItemCount < previousTotalItemCount - 1) {
            AppLogger.logDebug(
                "PAGEPAGE", "totalItemCount < previousTotalItemCount: " +
                        "totalItemCount: $totalItemCount, " +
                        "previousTotalItemCount: $previousTotalItemCount"
            )
            currentPage = startingPageIndex
            previousTotalItemCount = totalItemCount

            // An empty list goes back to waiting, so the first real page ends the wait.
            if (totalItemCount == 0) {
                loading = true
            }
        }

        // A load is treated as finished once the count grows past the previous total by more than
        // the one loading row.
        if (loading && totalItemCount > previousTotalItemCount + 1) {
            loading = false
            previousTotalItemCount = totalItemCount
        }

        // For example, with last visible position 30, threshold 5 and total 34, 35 > 34 and the
        // next page is requested.
        if (!loading && lastVisibleItemPosition + threshold > totalItemCount) {
            if (isNetworkAvailable(view.context)) {
                currentPage++
                onLoadMore(currentPage, totalItemCount, view)
                // The flag is set after the callback, so scrolls during this load do not request
                // pages until the count grows.
                loading = true
            }
        }
    }
}
