/*
 * A Toast whose content is the EmojiTextBinding layout instead of the default toast view. Both
 * text setters are redirected into that layout's emojiTextView. applyTheme sets the text font and
 * colour and tints the container background. When the theme leaves a colour null, the background
 * falls back to white and the text colour is derived from the background.
 */
package com.synevik.library.utils.views.toast

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import app.chat.core.R
import app.binding.EmojiTextBinding
import app.synevik.extensions.textColorFor

/**
 * Inflated with a null root because a toast view has no parent to attach to.
 */
@SuppressLint("InflateParams")
class ThemedToast(context: Context) : Toast(context) {
    private val binding = EmojiTextBinding.inflate(
        LayoutInflater.from(context), null, false
    )

    init {
        // Assigning view makes this a custom toast, and the text overrides below rely on this
        // layout being in place.
        view = binding.root
    }

    /**
     * The SRC_IN filter replaces the background drawable's colour while keeping its shape. If the
     * container has no background, only the text is styled.
     */
    fun applyTheme(theme: ToastTheme) {
        val bgColor = theme.backgroundColor ?: Color.WHITE
        val textColor = theme.textColor ?: textColorFor(bgColor)

        binding.emojiTextView.also {
            it.typeface = ResourcesCompat.getFont(it.context, R.font.roboto_regular)
            it.setTextColor(textColor)
        }

        (binding.container.background)?.colorFilter =
            PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Both overrides send text to the custom layout's emojiTextView.
     */
    override fun setText(sequence: CharSequence?) {
        binding.emojiTextView.setText(sequence)
    }

    override fun setText(resId: Int) {
        binding.emojiTextView.setText(resId)
    }

    /**
     * Both colours default to null, which makes applyTheme use its fallbacks; the private setters
     * leave the constructor as the only way to set them.
     */
    class ToastTheme() {
        var backgroundColor: Int? = null
            private set
        var textColor: Int? = null
            private set

        constructor(bgColor: Int?, textColor: Int?) : this() {
            this.backgroundColor = bgColor
            this.textColor = textColor
        }
    }
}
