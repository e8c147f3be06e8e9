/*
 * Turns one pre-chat setting item into a form field. The item's attribute is matched to a
 * FieldKind, which picks the keyboard type and, for name, email, phone and company, the SDK's own
 * label.
 */
package com.synevik.library.repository.models.mappers.dorveno

import android.text.InputType
import app.StringIds
import app.dorveno.model.DorveNoField
import app.dorveno.model.DorveNoField.FieldKind
import com.synevik.library.repository.models.remote.application.dorveno.NDorveNoSettingItem

/**
 * One pre-chat setting item as an input field: the known customer attributes get the SDK's own
 * label and keyboard, any other attribute is shown under its phrase key.
 */
internal class DorveNoDataMapper {

    suspend fun await(item: NDorveNoSettingItem): DorveNoField {
        val kind = FieldKind.fromValue(item.attribute)
        // COMPANY and any unknown attribute get a plain text keyboard.
        val inputType = when (kind) {
            FieldKind.NAME -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            FieldKind.EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            FieldKind.PHONE -> InputType.TYPE_CLASS_PHONE
            else -> InputType.TYPE_CLASS_TEXT
        }
        val label = when (kind) {
            FieldKind.NAME -> StringIds.dorveNoName
            FieldKind.EMAIL -> StringIds.dorveNoEmail
            FieldKind.PHONE -> StringIds.dorveNoPhone
            FieldKind.COMPANY -> StringIds.dorveNoCompany
            else -> null
        }
        // Only the four known kinds get kind set on the field. Every other field is labelled by
        // its phraseKey, or by the attribute itself when phraseKey is empty.
        return if (label != null) {
            DorveNoField(label, item.attribute, item.required, inputType, null).apply { this.kind = kind }
        } else {
            DorveNoField(item.phraseKey.ifEmpty { item.attribute }, item.attribute, item.required, inputType, null)
        }
    }
}
