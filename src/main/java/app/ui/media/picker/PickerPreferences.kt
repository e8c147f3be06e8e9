/*
 * Process-wide picker state kept in one object, so every picker shares these settings and this
 * selection.
 */
package app.ui.media.picker

import app.AppDrawables

/**
 * The media picker's settings and its current selection, by kind (1 for media). In single mode
 * (1) a pick replaces the selection; otherwise up to maxCount items may be picked.
 */
object PickerPreferences {
    var selectionMode = 2
    var maxCount = 10
    private val selected = HashMap<Int, LinkedHashSet<String>>()

    fun selectionMode(): Int = selectionMode

    /**
     * A null path does nothing, and maxCount is not checked here, only in canToggle. The
     * LinkedHashSet drops a repeated path and keeps pick order.
     */
    fun select(path: String?, type: Int) {
        path ?: return
        val set = selected.getOrPut(type) { LinkedHashSet() }
        if (selectionMode == 1) set.clear()
        set.add(path)
    }

    fun deselect(path: String?, type: Int) {
        selected[type]?.remove(path)
    }

    fun selected(type: Int): List<String> = selected[type]?.toList().orEmpty()

    /**
     * Counts across all kinds: with maxCount 10 and 10 paths held, it returns false.
     */
    fun canToggle(): Boolean = selected.values.sumOf { it.size } < maxCount

    fun placeholderIcon(): Int = AppDrawables.mediaPlaceholder
}
