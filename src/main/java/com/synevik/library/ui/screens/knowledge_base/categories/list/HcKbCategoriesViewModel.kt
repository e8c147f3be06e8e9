/*
 * Holds the categories screen state. loadCategories fetches categories from the repository and
 * reports progress through state, while search runs a knowledge-base query whose results go to
 * articles. Only one search job is kept at a time.
 */
package com.synevik.library.ui.screens.knowledge_base.categories.list

import android.content.Context
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import com.synevik.library.repository.Repository
import app.ui.knowledgebase.models.Category
import app.ui.knowledgebase.models.ListItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class HcKbCategoriesViewModel(
    context: Context,
    repository: Repository
) : BaseViewModel(context, repository) {

    private val stateData = MutableLiveData<LoadState>()
    private val categoriesData = MutableLiveData<List<Category>>()
    private val articlesData = MutableLiveData<List<ListItem>>()
    private var searchJob: Job? = null

    val state get() = stateData
    val categories get() = categoriesData
    val articles get() = articlesData

    /**
     * Cancelling first means only the latest query writes results. articlesData.value is set
     * directly, which LiveData permits only on the main thread.
     */
    fun search(query: String) {
        cancelSearch()
        searchJob = launch { articlesData.value = repository.searchKb(query) }
    }

    fun cancelSearch() {
        searchJob?.cancel()
    }

    fun loadCategories() {
        // Categories are posted before Empty or Loaded. On any exception only Error is posted, and
        // categories keep their last value.
        launch {
            try {
                stateData.postValue(LoadState.Loading)
                val category = repository.getKbCategories()
                categoriesData.postValue(category)
                if (category.isEmpty()) {
                    stateData.postValue(LoadState.Empty)
                } else {
                    stateData.postValue(LoadState.Loaded)
                }
            } catch (e: Exception) {
                stateData.postValue(LoadState.Error)
            }
        }
    }

}
