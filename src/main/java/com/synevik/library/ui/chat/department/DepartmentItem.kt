package com.synevik.library.ui.chat.department

/**
 * A department the customer can pick in the pre-chat form; id -1 stands for any department.
 */
data class DepartmentItem(val id: Int, val name: String)
