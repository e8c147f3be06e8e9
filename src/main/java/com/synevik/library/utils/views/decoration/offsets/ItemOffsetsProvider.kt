/*
 * Declares the one query a decoration asks of an adapter: the pixel gap below a given row.
 */
package com.synevik.library.utils.views.decoration.offsets

/**
 * An adapter that tells the space under each of its rows, in pixels (read by SearchListController's
 * decoration).
 */
interface ItemOffsetsProvider {
    fun getBottomOffset(position: Int): Int
}
