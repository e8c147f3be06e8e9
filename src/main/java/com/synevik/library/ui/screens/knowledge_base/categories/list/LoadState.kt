/*
 * Steps of loading categories, posted through the view model's state.
 */
package com.synevik.library.ui.screens.knowledge_base.categories.list

internal sealed class LoadState {
    object Error : LoadState()
    object Loaded : LoadState()
    object Empty : LoadState()
    object Loading : LoadState()
}
