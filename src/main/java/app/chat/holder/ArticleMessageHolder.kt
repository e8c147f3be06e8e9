/*
 * Renders an article message as a title inside a bubble with a pill-shaped button below it, and
 * tapping the button asks the chat listener to scroll to the message. bind runs the base holder's
 * binding first. It then colors the title by sender side and builds the button's rounded, rippled
 * background from the opposite side's bubble color.
 */
package app.chat.holder

import android.graphics.PorterDuff
import android.view.View
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.emoji.widget.EmojiAppCompatTextView
import app.ViewIds
import chat.adapters.factory.ChatListener
import app.chat.holder.base.BaseMessageHolder
import app.chat.message.ChatMessage
import app.chat.message.MessagePosition
import app.synevik.extensions.getColorCompat
import app.synevik.extensions.intDpToPx
import app.synevik.extensions.textColorOn
import com.synevik.library.core.options.design.HCChatAreaTheme
import top.defaults.drawabletoolbox.DrawableBuilder

internal class ArticleMessageHolder(
    view: View,
    chatAreaTheme: HCChatAreaTheme,
    listener: ChatListener
) : BaseMessageHolder(view, chatAreaTheme, listener) {

    private val titleView = itemView.findViewById<EmojiAppCompatTextView>(ViewIds.hc_article_title)
    private val buttonView = itemView.findViewById<View>(ViewIds.hc_article_button)
    private val buttonTextView = itemView.findViewById<EmojiAppCompatTextView>(ViewIds.hc_article_button_text)
    private val buttonIconView = itemView.findViewById<AppCompatImageView>(ViewIds.hc_article_button_icon)

    override fun bindContent(message: ChatMessage?) {
    }

    private fun onButtonClick(message: ChatMessage, view: View) {
        listener.scrollToMessage(message)
    }

    /**
     * The click listener is set again on every bind, so a recycled holder's button always acts on
     * the message it currently shows.
     */
    override fun bind(message: ChatMessage, showDate: Boolean, position: MessagePosition) {
        super.bind(message, showDate, position)
        val isAgent = message.isAgent

        // Agent messages use the incoming text color, and all others use the outgoing one,
        // matching the bubble they sit in.
        @ColorInt val bubbleTextColor = if (isAgent) {
            itemView.getColorCompat(chatTheme.incomingBubbleTextColor)
        } else {
            itemView.getColorCompat(chatTheme.outcomingBubbleTextColor)
        }

        titleView.setTextColor(bubbleTextColor)
        titleView.text = message.text

        // The colors are deliberately crossed: an agent message gets the outgoing bubble color for
        // its pill, so the button contrasts with the incoming bubble around it.
        @ColorInt val pillBackground = if (isAgent)
            itemView.getColorCompat(chatTheme.outcomingBubbleColor)
        else itemView.getColorCompat(chatTheme.incomingBubbleColor)

        // The label and icon color is derived from the pill background, so they stay readable
        // whatever color the theme picks.
        @ColorInt val pillTextColor = textColorOn(pillBackground)

        buttonTextView.setTextColor(pillTextColor)
        // SRC_IN replaces the icon's own colors with the label color but keeps the icon's shape.
        buttonIconView.setColorFilter(pillTextColor, PorterDuff.Mode.SRC_IN)

        val backgroundDrawable = DrawableBuilder().apply {
            rectangle()
            cornerRadius(itemView.context.intDpToPx(4))

            solidColor(getBubbleColor(message))

            solidColor(pillBackground)

            ripple()

            // The ripple reuses the label color, so touch feedback is visible on the pill
            // background.
            rippleColor(pillTextColor)
        }.build()

        buttonView.background = backgroundDrawable
        buttonView.setOnClickListener { view -> onButtonClick(message, view) }
    }
}
