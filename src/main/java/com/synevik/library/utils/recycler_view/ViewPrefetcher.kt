/*
 * Declares a suspending request to create a given number of view holders of a given type.
 */
package com.synevik.library.utils.recycler_view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface ViewPrefetcher {

    suspend fun prefetch(
        viewType: Int,
        count: Int,
        creator: suspend (ViewGroup, Int) -> RecyclerView.ViewHolder,
    )
}
