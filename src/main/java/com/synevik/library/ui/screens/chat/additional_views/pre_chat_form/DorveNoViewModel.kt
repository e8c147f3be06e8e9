/*
 * Gives the form fragment its field lists, the form-enabled flag and the department list. User
 * fields and the flag come from the injected DorveNoHelper, department fields from the repository,
 * and departments are loaded in a coroutine into LiveData.
 */
package com.synevik.library.ui.screens.chat.additional_views.pre_chat_form

import android.content.Context
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.mappers.departments.DepartmentItemsListMapper
import com.synevik.library.ui.chat.department.DepartmentItem
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.handler.DorveNoHelper
import app.dorveno.model.DorveNoField
import kotlinx.coroutines.launch

class DorveNoViewModel(
    context: Context,
    repository: Repository,
    private val dorveNoHandler: DorveNoHelper,
) : BaseViewModel(context, repository) {

    /**
     * Stays empty until a load succeeds.
     */
    val departmentsLiveData = MutableLiveData<List<DepartmentItem>>()

    fun getDepartmentDorveNoData() = repository.dorveNoDataForDepartments

    fun getDorveNoFields(): List<DorveNoField> = dorveNoHandler.fields
    val isFormEnabled: Boolean
        get() = dorveNoHandler.isFormEnabled

    fun loadDepartments() {
        launch {
            try {
                // On success, the mapped list replaces the LiveData value; on any Exception, the
                // value and its observers are left untouched.
                departmentsLiveData.value = DepartmentItemsListMapper().map(repository.loadDepartments())
            } catch (e: Exception) {
                // Loading errors are ignored
            }
        }
    }

}
