/*
 * Shows an image message in a single image view and opens a full preview through the listener when
 * its content is tapped.
 */
package app.chat.holder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.ViewIds
import chat.adapters.factory.ChatListener
import app.chat.holder.base.BaseHolder
import app.chat.message.ChatMessage
import app.chat.message.MessagePosition
import app.synevik.extensions.loadImageOrUri
import app.log.AppLogger
import com.synevik.library.core.options.design.HCChatAreaTheme

internal class ImageMessageHolder(
    view: View,
    chatAreaTheme: HCChatAreaTheme,
    listener: ChatListener
) : BaseHolder(view, chatAreaTheme, listener) {

    private val imageView: AppCompatImageView = itemView.findViewById(ViewIds.hc_image)

    override fun bind(message: ChatMessage, showDate: Boolean, position: MessagePosition) {
        super.bind(message, showDate, position)
        val previewUrl = message.previewUrl
        val file = message.attachedFile

        // A local attached file takes precedence over the remote preview URL. For example, a
        // message with both loads the file's URI.
        if (file != null) {
            imageView.loadImageOrUri(file.uri.toString())
        } else if (previewUrl != null) {
            imageView.loadImageOrUri(previewUrl)
        } else {
            // With no source, both the bitmap and any pending Coil request are cleared, so a
            // recycled row doesn't keep showing the previous message's image.
            imageView.setImageBitmap(null)
            imageView.apply { coil.util.CoilUtils.clear(this) }
        }
    }

    override fun bindContent(message: ChatMessage?) {
        // A null message only writes a debug log and returns, and no preview is opened.
        val content = message ?: return AppLogger.logDebug("BaseHolder", "ImageHolder's message is null")
        listener.openImagePreview(author?.name, content.previewUrl, content)
    }
}
