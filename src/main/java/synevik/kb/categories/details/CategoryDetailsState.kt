/*
 * Four UI states that the view model posts around each category load.
 */
package synevik.kb.categories.details

sealed class CategoryDetailsState {
    object Loading : CategoryDetailsState()
    object Content : CategoryDetailsState()
    object Empty : CategoryDetailsState()
    object Error : CategoryDetailsState()
}
