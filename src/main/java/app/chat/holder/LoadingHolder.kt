/*
 * Holds the list's loading row and, when applyIndicatorColor is called, tints its progress
 * indicator with the theme's progress color.
 */
package app.chat.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.synevik.extensions.getColorCompat
import com.synevik.library.core.options.design.HCChatAreaTheme
import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView

class LoadingHolder(
    view: View,
    private val chatTheme: HCChatAreaTheme
) : RecyclerView.ViewHolder(view) {

    /**
     * The indicator is looked up as nullable, so if the layout has no such view,
     * applyIndicatorColor does nothing.
     */
    private val progressView: AVLoadingIndicatorView? = view.findViewById(ViewIds.loading_indicator)

    fun applyIndicatorColor() {
        val indicatorColorRes = chatTheme.progressViewsColor
        progressView?.setIndicatorColor(itemView.getColorCompat(indicatorColorRes))
    }
}
