/*
 * A single callback with no arguments, so it carries no details of the change.
 */
package app.ui.media.picker.base

/** Told whenever the picker's selection changed. */
interface SelectionListener {
    fun onSelectionChanged()
}
