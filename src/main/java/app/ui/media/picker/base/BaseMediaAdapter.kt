/*
 * Keeps the selection in the caller's own ArrayList, which updateSelection changes in place, so
 * the owner sees every toggle.
 */
package app.ui.media.picker.base

import androidx.recyclerview.widget.RecyclerView
import app.ui.media.model.MediaItem

/** A picker grid over media items, keeping which paths are selected. */
abstract class BaseMediaAdapter<VH : RecyclerView.ViewHolder, T : MediaItem>(
    private val items: ArrayList<T>,
    private val selectedPaths: ArrayList<String>
) : RecyclerView.Adapter<VH>() {

    fun getItems(): List<T> = items

    fun isSelected(item: T): Boolean = item.path() in selectedPaths

    /** Selects an unselected item and deselects a selected one. */
    fun updateSelection(item: T) {
        // Items without a path can never be selected.
        val path = item.path() ?: return
        if (!selectedPaths.remove(path)) selectedPaths.add(path)
    }
}
