/*
 * Styles the form's continue button from the theme and forwards its clicks to the listener's
 * onSubmitClicked. The holder's itemView must itself be an AppCompatButton, because bind casts it
 * directly.
 */
package dorveno.holder

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import app.synevik.extensions.getColor
import app.synevik.extensions.tintWithColor
import app.synevik.extensions.textColorFor
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.DorveNoConfig
import com.synevik.library.core.options.design.HCTheme

class ContinueButtonHolder(itemView: View, private val theme: HCTheme) : RecyclerView.ViewHolder(itemView) {

    fun bind(listener: DorveNoConfig.DorveNoListener) {
        val btn: AppCompatButton = itemView as AppCompatButton
        // With a custom main color, the existing background drawable is tinted in place. Otherwise
        // the theme's selector resource replaces the background.
        if (theme.usesCustomMainColor()) {
            btn.background.current.tintWithColor(
                btn.context,
                theme.mainColor
            )
        } else {
            btn.setBackgroundResource(theme.dorveNoTheme.buttonContinueBackgroundSelector)
        }
        // The text color is derived from the main color whichever background branch ran.
        val color = getColor(btn.context, theme.mainColor)
        btn.setTextColor(textColorFor(color))
        btn.setOnClickListener { listener.onSubmitClicked() }
    }
}
