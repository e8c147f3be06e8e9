/*
 * RecyclerView helpers. addScrollProgressListener turns each scroll into a 0-to-1 value for how
 * much of the edge item is visible, and bindScrollVisibility uses that value to show a scroll
 * button near the end. The layout manager must be a LinearLayoutManager, or the cast throws on the
 * first scroll.
 */
package app.synevik.extensions

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.disableItemAnimations() {
    itemAnimator = null
}

fun RecyclerView.bindScrollVisibility(showScrollButton: View?, isFileVisible: Boolean) =
        addScrollProgressListener { progress: Float ->
            if (!isFileVisible) return@addScrollProgressListener
            // The button appears only above 0.95 progress. When isFileVisible is false the
            // listener leaves the visibility as it is.
            showScrollButton?.visibility = if (progress > 0.95f) View.VISIBLE else View.GONE
        }

fun RecyclerView.addScrollProgressListener(progress: (Float) -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val linearLayoutManager = layoutManager as LinearLayoutManager
            // The edge item is position 0 for a reversed layout, otherwise the last item. If there
            // is no adapter, position 0 is used.
            val firstItemPosition = if (linearLayoutManager.reverseLayout)
                0 else adapter?.itemCount?.minus(1) ?: 0
            // Reports how much of the edge item is visible, from 0 to 1
            layoutManager
                ?.findViewByPosition(firstItemPosition)
                ?.let { view ->
                    val rect = Rect()
                    getHitRect(rect)
                    view.getLocalVisibleRect(rect)
                    // For a view 200 px high whose visible rect bottom is 150, progress is 0.75.
                    // If no view is laid out at that position, progress(0f) is reported.
                    val bottomCoordinateY = rect.bottom
                    (bottomCoordinateY.toFloat() / view.height)
                        .coerceIn(0f..1f)
                        .also { Log.d("SCROLLLLLL", "$it") }
                        .let(progress)
                } ?: progress(0f)
        }
    })
}
