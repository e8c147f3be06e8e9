/*
 * Colors a simple message card from the theme, setting the card background and the text color.
 * bind sets only these colors and never the text.
 */
package dorveno.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.SimpleCardBinding
import app.synevik.extensions.getColorCompat
import com.synevik.library.core.options.design.HCTheme

class MessageHolder(itemView: View, private val theme: HCTheme) : RecyclerView.ViewHolder(itemView) {

    private val binding = SimpleCardBinding.bind(itemView)

    fun bind() {
        val dorveNoTheme = theme.dorveNoTheme
        binding.cardView.apply {
            setCardBackgroundColor(itemView.getColorCompat(dorveNoTheme.messageBackgroundColor))
        }
        binding.textView.apply {
            setTextColor(itemView.getColorCompat(dorveNoTheme.messageTextColor))
        }
    }
}
