/*
 * Builds a department list item from a remote department, keeping only its id and name.
 */
package com.synevik.library.repository.models.mappers.departments

import com.synevik.library.ui.chat.department.DepartmentItem
import com.synevik.library.repository.models.remote.departments.NDepartment

class DepartmentItemMapper {

    suspend fun map(department: NDepartment): DepartmentItem {
        return DepartmentItem(department.id, department.name)
    }

}
