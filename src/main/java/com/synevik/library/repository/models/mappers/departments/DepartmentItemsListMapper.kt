/*
 * Converts remote departments to list items in input order, reusing one item mapper. An empty
 * input gives an empty list.
 */
package com.synevik.library.repository.models.mappers.departments

import com.synevik.library.ui.chat.department.DepartmentItem
import com.synevik.library.repository.models.remote.departments.NDepartment

class DepartmentItemsListMapper {

    suspend fun map(list: List<NDepartment>): List<DepartmentItem> {
        val mapper = DepartmentItemMapper()
        return list.map { mapper.map(it) }
    }

}
