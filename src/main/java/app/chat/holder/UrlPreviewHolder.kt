/*
 * Renders a chat message whose text is a link: the text is shown underlined, and a preview card is
 * drawn below it. The preview comes from the message's cached meta, or else from a request to
 * listener.loadPreview. bind runs the base bind first, then records boundMessage, then either
 * draws the cached meta, or hides the video data and starts a fetch. The fetch callback stores its
 * result on the message as meta and redraws only if the holder still shows that message. The link
 * colour is set last, by updateTextColor, from the base flags isOwn and isCustomer.
 */
package app.chat.holder

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.synevik.library.core.options.design.HCChatAreaTheme

import app.ViewIds
import app.DimenIds
import app.ColorIds
import app.chat.holder.base.BaseMessageHolder
import chat.adapters.factory.ChatListener
import app.chat.message.ChatMessage
import app.chat.message.MessagePosition
import app.synevik.extensions.createTextBitmap
import app.synevik.extensions.getColorCompat
import app.synevik.extensions.getDimenPixelSize
import app.synevik.extensions.loadImageOrUri
import app.synevik.extensions.toPixels

internal class UrlPreviewHolder(view: View,
                       chatAreaTheme: HCChatAreaTheme,
                       listener: ChatListener) :
    BaseMessageHolder(view,
        chatAreaTheme,
        listener) {

    private val siteNameView: TextView = view.findViewById(ViewIds.hc_text_url_preview_site_name)
    private val imageView: AppCompatImageView = view.findViewById(ViewIds.hc_image)
    private val titleView: TextView = view.findViewById(ViewIds.hc_text_url_preview_title)
    private val titleContainer: View = view.findViewById(ViewIds.hc_title_container)
    private val videoDataView: View = view.findViewById(ViewIds.hc_video_data)
    /**
     * The message most recently passed to bind. The preview callback compares it by identity, so a
     * recycled holder does not draw a preview that belongs to another message.
     */
    private var boundMessage: ChatMessage? = null

    private fun bindPreview(url: String?, title: String?) {
        // A title of exactly "Not found" draws a generated text image instead of loading the url,
        // and hides the title row.
        if (title == "Not found") {
            val primaryTextColor = itemView.getColorCompat(ColorIds.preview_text)
            val backgroundColor = itemView.getColorCompat(android.R.color.black)
            val bitmap = ("404".createTextBitmap(
                primaryTextColor,
                backgroundColor,
                itemView.context.getDimenPixelSize(DimenIds.preview_text_size),
                itemView.context.getDimenPixelSize(DimenIds.preview_text_padding)))
            imageView.setImageBitmap(bitmap)
            val layoutParams = imageView.layoutParams
            val newSize = imageView.context.getDimenPixelSize(DimenIds.preview_image_width)

            // toPixels gets the bitmap's width and height and the target width. The width itself
            // is fixed to the preview image dimen.
            layoutParams.height =
                toPixels(bitmap.width, bitmap.height, newSize)
            layoutParams.width = newSize
            titleContainer.visibility = View.GONE
        } else {
            titleView.text = title
            titleContainer.visibility = View.VISIBLE
            imageView.loadImageOrUri(url)
        }
        // Both branches end with the video data visible. bind hides it only while a fetch is
        // pending, or when there is no text.
        videoDataView.visibility = View.VISIBLE
    }

    private fun updateTextColor() {
        // The message theme is looked up with the negation of isOwn.
        val messageTheme = chatTheme.getMessageTheme(getContext(), !isOwn())

        val textColor =
            when {
                // Cases are checked in order. Own and not customer uses the theme's incoming link
                // colour. Own and customer uses the fixed link_text colour. Anything not own uses
                // the message theme's link colour. Both text views get the same colour.
                isOwn() && !isCustomer() ->
                    getContext().getColorCompat(chatTheme.incomingBubbleLinkColor)
                isOwn() && isCustomer() ->
                    getContext().getColorCompat(ColorIds.link_text)
                else -> messageTheme.linkColor
            }
        siteNameView.setTextColor(textColor)
        titleView.setTextColor(textColor)
    }

    override fun bind(message: ChatMessage, showDate: Boolean, position: MessagePosition) {
        // The base bind runs first, so isOwn and isCustomer reflect this message before
        // updateTextColor reads them at the end.
        super.bind(message, showDate, position)
        boundMessage = message
        val text = message.text
        val meta = message?.meta
        // The underline spans the whole text. A null text clears the site name view.
        siteNameView.text = text?.let {
            SpannableString(it).apply {
                setSpan(UnderlineSpan(), 0, it.length, 0)
            }
        }

        // Cached meta is drawn at once with no request. A message whose preview was stored by an
        // earlier fetch is therefore not fetched again on rebind.
        if (meta != null) {
            bindPreview(meta.senderEmail, meta.senderPhone)
        } else if (text != null) {
            videoDataView.visibility = View.GONE
            listener.loadPreview(text) {
                val currentMessage = message
                // The result is cached on the requested message; it is drawn only if the holder
                // still shows that message.
                currentMessage?.meta = ChatMessage.MessageMeta(it.url,
                    it.imageUrl,
                    it.title,
                    it.description,
                    it.siteName)

                // The holder may have been rebound to another message while the request ran. The
                // cached meta is still stored, but drawing is skipped.
                if (boundMessage === message) {
                    bindPreview(it.imageUrl, it.title)
                }
            }
        } else {
            videoDataView.visibility = View.GONE
        }

        updateTextColor()
    }

    /**
     * Runs when the bubble is clicked, through the base onBubbleClick. Nothing is sent when the
     * message or its meta is null.
     */
    override fun bindContent(message: ChatMessage?) {
        message?.meta?.let {
            listener.sendMessage(it.senderName,
                it.senderPhone,
                it.senderAvatar,
                it.senderTitle,
                it.senderEmail,
                message?.badge?.type,
                message?.badge?.broadcastId)
        }
    }
}
