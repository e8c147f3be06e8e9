/*
 * Extension helpers for RecyclerView view holders and pools. Two of them reach private members of
 * RecycledViewPool through reflection and swallow any failure. setViewType writes the holder's
 * private view-type field by reflection without catching errors.
 */
package com.synevik.library.utils.recycler_view

import androidx.recyclerview.widget.RecyclerView

val RecyclerView.ViewHolder.viewType: Int
    get() = itemViewType

// Reflection failures are ignored
internal fun RecyclerView.RecycledViewPool.callAttach() {
    // Any Exception from lookup or invoke is dropped, so a missing method leaves the pool
    // unchanged.
    try {
        RecyclerView.RecycledViewPool::class.java
            .getDeclaredMethod("attach")
            .apply {
                isAccessible = true
            }
            .invoke(this)
    } catch (e: Exception) {
    }
}

/**
 * There is no try here. A missing field or denied access throws to the caller.
 */
fun RecyclerView.ViewHolder.setViewType(itemViewType: Int) {
    RecyclerView.ViewHolder::class.java
        .getDeclaredField("mItemViewType")
        .apply { isAccessible = true }
        .set(this, itemViewType)
}

// Reflection failures are ignored
internal fun PrefetchRecycledViewPool.callFactorInCreateTime(
    viewType: Int,
    createMs: Long,
) {
    try {
        // Integer.TYPE and Long.TYPE select the method with primitive int and long parameters. The
        // boxed Kotlin arguments are unboxed by invoke.
        RecyclerView.RecycledViewPool::class.java
            .getDeclaredMethod(
                "factorInCreateTime",
                java.lang.Integer.TYPE, java.lang.Long.TYPE
            )
            .apply {
                isAccessible = true
            }
            .invoke(this, viewType, createMs)
    } catch (e: Exception) {
    }
}
