/*
 * Queried by OffsetItemDecoration once per laid-out row with its adapter position, never with
 * NO_POSITION.
 */
package com.synevik.library.utils.views.decorations.providers

/** Tells the offset decoration the space above (getItemDecorType) and below each row, in pixels. */
interface DividerProvider {
    fun getItemDecorType(position: Int): Int

    fun getItemOffset(position: Int): Int
}
