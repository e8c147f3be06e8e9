/*
 * Callbacks from knowledge-base screens: title changes, plus an optional slide offset.
 */
package app.ui.kb.screens

internal interface KbScreenListener {
    fun onSlide(slideOffset: Float) {}
    fun onTitleChanged(title: String)
}
