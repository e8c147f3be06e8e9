/*
 * Loads a category's articles from the repository and publishes them, plus a load state, through
 * two LiveData objects that the fragment observes.
 */
package synevik.kb.categories.details

import android.content.Context
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import app.ui.knowledgebase.models.Article
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.mappers.categories.CategoryDetailBlockMapper
import kotlinx.coroutines.launch

class CategoryDetailsViewModel(
    context: Context,
    repository: Repository
) : BaseViewModel(context, repository) {

    private val stateLiveData = MutableLiveData<CategoryDetailsState>()
    private val categoriesLiveData = MutableLiveData<List<Article>>()

    fun loadCategoryDetails(categoryId: Int) {
        // Negative ids, including the fragment's -1 fallback for a missing argument, post nothing.
        if (categoryId < 0) {
            return
        }

        launch {
            try {
                stateLiveData.postValue(CategoryDetailsState.Loading)

                val mapper = CategoryDetailBlockMapper()
                val item = getRepository().getKbCategory(categoryId)
                val result = mapper.map(item)

                // The list is posted even when empty, so observers still stop loading; Empty or
                // Content then follows from the list's size.
                categoriesLiveData.postValue(result)
                if (result.isEmpty()) {
                    stateLiveData.postValue(CategoryDetailsState.Empty)
                } else {
                    stateLiveData.postValue(CategoryDetailsState.Content)
                }
            } catch (ex: Exception) {
                stateLiveData.postValue(CategoryDetailsState.Error)
            }
        }
    }

    fun getCategories(): MutableLiveData<List<Article>> {
        return categoriesLiveData
    }

    fun getState(): MutableLiveData<CategoryDetailsState> {
        return stateLiveData
    }

}
