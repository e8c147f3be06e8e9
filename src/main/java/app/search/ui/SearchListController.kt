/*
 * Holds one RecyclerView and two adapters. A single decoration, added at construction, keeps
 * working across switches because it reads the list's current adapter on each layout.
 */
package app.search.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.utils.views.decoration.offsets.ItemOffsetsProvider

/**
 * Switches one list between the knowledge base's categories and its search results, and spaces
 * the rows by what the shown adapter's ItemOffsetsProvider tells.
 */
class SearchListController(
    private val recyclerView: RecyclerView,
    private val theme: HCTheme.CardTitleDescriptionTheme,
    private val categoriesAdapter: RecyclerView.Adapter<*>,
    private val searchAdapter: RecyclerView.Adapter<*>
) {
    init {
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Rows leaving the list report NO_POSITION. Like rows of an adapter that is not an
                // ItemOffsetsProvider, they keep the zero offset RecyclerView starts with.
                val position = parent.getChildAdapterPosition(view)
                val provider = parent.adapter as? ItemOffsetsProvider
                if (position != RecyclerView.NO_POSITION && provider != null) {
                    outRect.bottom = provider.getBottomOffset(position)
                }
            }
        })
    }

    fun showCategories() = show(categoriesAdapter)

    fun showSearch() = show(searchAdapter)

    private fun show(adapter: RecyclerView.Adapter<*>) {
        // Reassigning the same adapter would drop and rebind every row, so it is skipped.
        if (recyclerView.adapter !== adapter) recyclerView.adapter = adapter
    }
}
