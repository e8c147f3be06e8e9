/*
 * Binds a tappable option row that shows a label and a tinted icon. Tapping the label asks the
 * listener to open the department picker, and setLabel lets the caller overwrite the label text
 * afterwards, for example with a chosen value.
 */
package dorveno.holder

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.LabelIconBinding
import app.synevik.extensions.getColor
import app.synevik.extensions.getColorCompat
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.DorveNoConfig.DorveNoListener
import app.dorveno.model.DorveNoField
import com.synevik.library.core.options.design.HCTheme

class OptionHolder(itemView: View, private val theme: HCTheme) : RecyclerView.ViewHolder(itemView) {

    private val binding = LabelIconBinding.bind(itemView)

    fun bind(field: DorveNoField, listener: DorveNoListener) {
        val dorveNoTheme = theme.dorveNoTheme
        binding.label.apply {
            // Resolves the label like input hints do: a string resource in field.index first,
            // field.hint otherwise.
            text = field.index?.let { binding.root.context.getString(it) } ?: field.hint
            setTextColor(itemView.getColorCompat(dorveNoTheme.inputFieldTextColor))
            setBackgroundResource(dorveNoTheme.inputFieldBackgroundDrawableRes)
            setHintTextColor(itemView.getColorCompat(dorveNoTheme.inputFieldTextHintColor))
            setOnClickListener { onOptionClick(listener, field) }
        }
        binding.icon.apply {
            // The icon is tinted in the input text color so it matches the label.
            colorFilter = PorterDuffColorFilter(getColor(binding.root.context, dorveNoTheme.inputFieldTextColor), PorterDuff.Mode.SRC_IN)
        }
    }

    fun setLabel(text: String?) {
        binding.label.text = text
    }

    private fun onOptionClick(listener: DorveNoListener, field: DorveNoField) {
        // A null field.kind falls back to DEPARTMENT, so the picker is always requested with a
        // kind.
        listener.showDepartmentPicker(field.kind ?: DorveNoField.FieldKind.DEPARTMENT)
    }
}
