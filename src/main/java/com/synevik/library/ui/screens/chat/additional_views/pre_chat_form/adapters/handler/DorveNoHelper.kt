/*
 * Reads the pre-chat form's switch and rows from the repository on every access and caches
 * nothing.
 */
package com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.handler

import app.StringIds
import app.dorveno.model.DorveNoField
import com.synevik.library.repository.Repository

/**
 * Builds the pre-chat form from the application's settings: a title, the visible customer
 * fields, the department picker, the GDPR consent when the application asks for it, and the
 * continue button.
 */
class DorveNoHelper(private val repository: Repository) {

    val isFormEnabled: Boolean
        get() = repository.dorveNoSettings.isEnabled

    /**
     * Each read builds a new list from the repository's current settings. DorveNoHandler validates
     * in this same order.
     */
    val fields: List<DorveNoField>
        get() = arrayListOf<DorveNoField>().apply {
            add(DorveNoField(DorveNoField.FieldType.TITLE))
            addAll(repository.dorveNoFields)
            add(DorveNoField(DorveNoField.FieldKind.DEPARTMENT, StringIds.department))
            // The consent row is marked required and carries the gdpr url as its label.
            repository.gdpr?.takeIf { it.getEnabledState(repository.isTeamOnline) }?.let {
                add(DorveNoField(DorveNoField.FieldType.GDPR_CHECKBOX, true).apply { label = it.url })
            }
            add(DorveNoField(DorveNoField.FieldType.BUTTON))
        }
}
