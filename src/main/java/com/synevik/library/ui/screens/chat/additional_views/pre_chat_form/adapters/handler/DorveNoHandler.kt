/*
 * Checks the pre-chat form against the fields it was last given and the values, department and
 * GDPR state that the form pushes in through the setters. Results go only to the listener; with no
 * listener set, they are dropped. Afterwards, getUserData and getDepartmentId give the cleaned
 * values to send.
 */
package com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.handler

import android.util.Patterns
import app.dorveno.model.DorveNoField

/**
 * Holds what the customer entered in the pre-chat form and checks it field by field, in the
 * form's order; the first failing field is reported and stops the check.
 */
class DorveNoHandler {

    /**
     * REQUIRED means nothing was given where it is needed; VALIDATION means a value failed its
     * format check.
     */
    enum class Reason { REQUIRED, VALIDATION }

    interface Listener {
        fun onFieldTypeError(type: DorveNoField.FieldType, reason: Reason)
        fun onFieldError(item: DorveNoField, reason: Reason)
        fun onFormValid()
    }

    private var listener: Listener? = null
    private val fields = arrayListOf<DorveNoField>()
    private val values = linkedMapOf<String, String?>()
    private var departmentId: String? = null
    private var gdprChecked = false

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setFields(list: List<DorveNoField>) {
        fields.clear()
        fields.addAll(list)
    }

    fun getFields(): List<DorveNoField> = fields

    fun setValue(key: String, value: String?) {
        values[key] = value
    }

    fun setDepartmentId(id: String?) {
        departmentId = id
    }

    /** The id -1 of "any department" sends no department. */
    fun getDepartmentId(): String? = departmentId?.takeIf { it != "-1" }

    fun setGdprChecked(checked: Boolean) {
        gdprChecked = checked
    }

    /** The entered values by field key, blank ones left out. */
    fun getUserData(): Map<String, String> =
        values.filterValues { !it.isNullOrBlank() }.mapValues { it.value!!.trim() }

    fun validate() {
        for (field in fields) {
            when (field.type) {
                DorveNoField.FieldType.INPUT -> {
                    val value = values[field.key]?.trim()
                    // A blank input counts as empty after trimming. An optional empty field passes
                    // without any format check.
                    if (value.isNullOrEmpty()) {
                        if (field.required) return fail(field, Reason.REQUIRED)
                    } else if (!isValid(field, value)) {
                        return fail(field, Reason.VALIDATION)
                    }
                }
                // An id of "-1" counts as chosen here, even though getDepartmentId then sends no
                // department.
                DorveNoField.FieldType.DEPARTMENT_PICKER ->
                    if (field.required && departmentId == null) return failType(field.type)
                // Checked whenever a GDPR row is present, whatever that field's required flag
                // says.
                DorveNoField.FieldType.GDPR_CHECKBOX ->
                    if (!gdprChecked) return failType(field.type)
                else -> Unit
            }
        }
        listener?.onFormValid()
    }

    /**
     * The check is picked by FieldKind.fromValue of the field key: EMAIL and PHONE use Android's
     * Patterns, and any other kind passes.
     */
    private fun isValid(field: DorveNoField, value: String): Boolean =
        when (DorveNoField.FieldKind.fromValue(field.key)) {
            DorveNoField.FieldKind.EMAIL -> Patterns.EMAIL_ADDRESS.matcher(value).matches()
            DorveNoField.FieldKind.PHONE -> Patterns.PHONE.matcher(value).matches()
            else -> true
        }

    private fun fail(field: DorveNoField, reason: Reason) {
        listener?.onFieldError(field, reason)
    }

    private fun failType(type: DorveNoField.FieldType) {
        listener?.onFieldTypeError(type, Reason.REQUIRED)
    }
}
