package com.synevik.library.utils.views.search_view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Отслеживает порог дистанции скролла
 * @param threshold - порог в px
 * @param callback - если вернули true, значит пора прятать экран ( "колапсим" )
 */
class ScrollThresholdListener(
    private val threshold: Float,
    private val callback: ((Boolean) -> Unit)? = null
) : RecyclerView.OnScrollListener() {

    /**
     * This is a signed running total in px. Downward scrolling adds to it and upward scrolling
     * subtracts from it, so a change of direction first has to cancel the leftover amount.
     */
    private var scrollDistance = 0f

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // This requires a LinearLayoutManager. Any other layout manager throws here.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisible = layoutManager.findFirstVisibleItemPosition()

        when {
            // Если первый элемент виден - всегда показываем
            firstVisible == 0 -> callback?.invoke(false)

            // Energize collapsing
            dy > 0 -> {
                scrollDistance += dy
                // With a threshold of 150 px, scrolls of 100 then 60 fire at 160 and reset the
                // total to 0.
                if (scrollDistance > threshold) {
                    scrollDistance = 0f
                    callback?.invoke(true)
                }
            }

            // Energize expansion
            else -> {
                // This branch also takes dy == 0. With a leftover of +40 and a threshold of 150,
                // scrolling up 30 leaves +10, and firing needs the total to go below -150.
                scrollDistance += dy
                if (scrollDistance < -threshold) {
                    callback?.invoke(false)
                    scrollDistance = 0f
                }
            }
        }
    }
}
