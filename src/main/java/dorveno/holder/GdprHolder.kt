/*
 * Renders a consent row made of a checkbox icon and a label whose embedded link text is colored
 * and clickable. The holder keeps its own checked flag. Clicking the icon, or the label outside
 * the link, goes through onItemClicked, which flips the flag, redraws the icon and then reports
 * the new state to the listener. Clicking the link reports field.label through onUrlClicked
 * instead. bind ends by redrawing the icon from the stored flag, so a rebind shows the holder's
 * current state rather than resetting it.
 */
package dorveno.holder

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.AppColors
import app.AppDrawables
import app.StringIds
import app.binding.IconLabelRowBinding
import app.synevik.extensions.getColor
import app.synevik.extensions.getColorCompat
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.DorveNoConfig.DorveNoListener
import app.dorveno.model.DorveNoField
import com.synevik.library.core.options.design.HCTheme

class GdprHolder(itemView: View, private val theme: HCTheme) : RecyclerView.ViewHolder(itemView) {

    private val binding = IconLabelRowBinding.bind(itemView)

    /**
     * Belongs to the holder, not to the field: it starts unchecked and keeps its value across
     * rebinds.
     */
    private var checked = false

    fun bind(field: DorveNoField, listener: DorveNoListener) {
        val dorveNoTheme = theme.dorveNoTheme
        val inputTextColor = getColor(binding.root.context, dorveNoTheme.inputFieldTextColor)
        binding.icon.apply {
            // Tinting with SRC_IN paints the checkbox icon in the input text color.
            colorFilter = PorterDuffColorFilter(inputTextColor, PorterDuff.Mode.SRC_IN)
            setOnClickListener {
                onCheckClick(listener, field)
            }
        }
        val labelContent = binding.root.context.getString(StringIds.dorveNoGdprLinkText)
        val checkboxText = SpannableStringBuilder(
            binding.root.context.getString(
                StringIds.dorveNoGdprText,
                labelContent
            )
        )
        // Locates the link text inside the formatted sentence so both spans cover exactly it. For
        // example, with a 12-character link text starting at 30, the spans cover 30 up to 42.
        val startIndex = checkboxText.indexOf(labelContent)

        // A custom main color wins. Otherwise gdprLinkTextColor is used, falling back to
        // inputFieldTextColor when it is null.
        val spanColorRes = if (theme.usesCustomMainColor()) {
            theme.mainColor
        } else {
            theme.dorveNoTheme.gdprLinkTextColor ?: dorveNoTheme.inputFieldTextColor
        }
        val spanColor = getColor(binding.root.context, spanColorRes)

        checkboxText.setSpan(
            GdprLinkSpan(field, listener),
            startIndex,
            startIndex + labelContent.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        checkboxText.setSpan(
            ForegroundColorSpan(spanColor),
            startIndex,
            startIndex + labelContent.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        binding.label.apply {
            text = checkboxText
            setTextColor(itemView.getColorCompat(dorveNoTheme.inputFieldTextColor))
            setHintTextColor(itemView.getColorCompat(dorveNoTheme.inputFieldTextHintColor))
            // LinkMovementMethod is what routes touches to the ClickableSpan; without it the link
            // part would not react.
            movementMethod = LinkMovementMethod.getInstance()
            setOnClickListener {
                onTextClick(
                    this,
                    listener,
                    field,
                    inputTextColor
                )
            }
        }

        // Redraws the icon from the flag kept by this holder.
        setChecked(checked)
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
        val iconRes = if (checked) {
            AppDrawables.checkboxChecked
        } else {
            AppDrawables.checkboxUnchecked
        }

        binding.icon.setImageResource(iconRes)
    }

    private fun toggleChecked() {
        setChecked(!checked)
    }

    fun setColor(color: Int) {
        applyColor(color)
    }

    fun applyDefaultColor() {
        applyColor(getColor(itemView.context, AppColors.gdprCheckboxDefault))
    }

    /**
     * Colors both the icon and the label's base text. The ForegroundColorSpan still keeps the link
     * part in its own color.
     */
    fun applyColor(color: Int) {
        binding.icon.colorFilter =
            PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        binding.label.setTextColor(color)
    }

    /**
     * Toggles before notifying, so the listener receives the new value; for example, unchecked
     * becomes true.
     */
    private fun onItemClicked(listener: DorveNoListener, field: DorveNoField) {
        toggleChecked()
        listener.onCheckedChanged(field, checked)
    }

    private class GdprLinkSpan(
        private val field: DorveNoField,
        private val listener: DorveNoListener,
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            // Nothing is reported when field.label is null.
            field.label?.let { listener.onUrlClicked(it) }
        }

    }

    private fun onCheckClick(
        listener: DorveNoListener,
        field: DorveNoField,
    ) = onItemClicked(listener, field)

    private fun onTextClick(
        tv: TextView,
        listener: DorveNoListener,
        field: DorveNoField,
        inputTextColor: Int,
    ) {
        // Skip clicks that were handled by the link span
        if (tv.selectionStart == -1 && tv.selectionEnd == -1) {
            onItemClicked(listener, field)

            // Switching to the input text color happens only when the row has just become checked.
            // Unchecking leaves the current color as it is.
            if (checked)
                setColor(inputTextColor)
        }
    }
}
