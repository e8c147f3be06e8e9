/*
 * Binds one text input of the form. The hint, keyboard type, IME action, colors and required
 * marker come from the field and the theme, and every text change is reported to the listener
 * under field.key. Because holders are recycled, each bind detaches the previous watcher before
 * attaching a new one tied to the current field.
 */
package dorveno.holder

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import app.binding.InputFieldBinding
import app.synevik.extensions.getColorCompat
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.DorveNoConfig.DorveNoListener
import app.dorveno.model.DorveNoField
import com.synevik.library.core.options.design.HCTheme

class InputFieldHolder(itemView: View, private val theme: HCTheme) : RecyclerView.ViewHolder(itemView) {

    private val binding = InputFieldBinding.bind(itemView)
    /** The watcher of the field this holder shows now; a rebind replaces it. */
    private var textWatcher: TextWatcher? = null

    fun bind(field: DorveNoField, isLast: Boolean, listener: DorveNoListener) {
        val dorveNoTheme = theme.dorveNoTheme
        binding.input.apply {
            // A string resource in field.index wins over field.hint; if both are null, no hint is
            // shown.
            hint = field.index?.let { binding.root.context.getString(it) } ?: field.hint
            // field.position is applied as the input type, with plain text when it is null.
            inputType = field.position ?: InputType.TYPE_CLASS_TEXT
            // The last field offers Done, while the others offer Next so the keyboard moves on to
            // the following input.
            imeOptions = if (isLast) {
                EditorInfo.IME_ACTION_DONE
            } else {
                EditorInfo.IME_ACTION_NEXT
            }
            setTextColor(itemView.getColorCompat(dorveNoTheme.inputFieldTextColor))
            setBackgroundResource(dorveNoTheme.inputFieldBackgroundDrawableRes)
            setHintTextColor(itemView.getColorCompat(dorveNoTheme.inputFieldTextHintColor))
            // Removing first stops the old watcher, still holding the previous field's key, from
            // reporting edits to this input under the wrong key.
            removeTextChangedListener(textWatcher)
            textWatcher = InputTextWatcher(listener, field).also { addTextChangedListener(it) }
        }
        // The label is shown only for required fields and is removed from layout otherwise.
        binding.label.visibility = if (field.required) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private class InputTextWatcher(
        private val listener: DorveNoListener,
        private val field: DorveNoField,
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {
            // Sends the whole current text after each edit, or null when there is no editable.
            listener.onValueChanged(field.key, editable?.toString())
        }
    }
}
