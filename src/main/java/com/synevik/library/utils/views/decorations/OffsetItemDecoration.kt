/*
 * Reserves space above and below each row from a DividerProvider; each side is zero unless its
 * flag is set, so one provider can serve either edge.
 */
package com.synevik.library.utils.views.decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.utils.views.decorations.providers.DividerProvider

/** Spaces the rows by the provider's offsets: the top one if useTop, the bottom one if useBottom. */
class OffsetItemDecoration(
    private val provider: DividerProvider,
    private val useTop: Boolean,
    private val useBottom: Boolean
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Rows without an adapter position keep outRect as it was passed in.
        if (position == RecyclerView.NO_POSITION) return
        outRect.top = if (useTop) provider.getItemDecorType(position) else 0
        outRect.bottom = if (useBottom) provider.getItemOffset(position) else 0
    }
}
