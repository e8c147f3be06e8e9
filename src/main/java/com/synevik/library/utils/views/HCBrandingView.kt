/*
 * Centred text set once from the library's string resources; setTheme changes only its colour.
 */
package com.synevik.library.utils.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.synevik.library.R
import app.synevik.extensions.getColor
import app.synevik.extensions.textColorFor
import com.synevik.library.core.options.design.HCTheme

/** The "powered by" line under the chat screens; the screens set what a tap on it does. */
class HCBrandingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        gravity = Gravity.CENTER
        setText(R.string.hc_powered_by)
    }

    /** Paints the line to read on the theme's chat background. */
    fun setTheme(theme: HCTheme) {
        // The background colour resource is resolved first, and textColorFor then picks the text
        // colour from that value.
        setTextColor(textColorFor(getColor(context, theme.chatArea.backgroundColor)))
    }
}
