/*
 * Shows a file attachment as an extension badge, a file name and a size, and opens the file when
 * its content is tapped. bind chooses the badge colors from the incoming or outgoing theme values
 * according to message.isAgent. The name and size take their color from the message theme for that
 * side. bindContent passes the preview URL, the attached file and the file name to the listener.
 */
package app.chat.holder

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import app.ViewIds
import chat.adapters.factory.ChatListener
import app.chat.holder.base.BaseHolder
import app.chat.message.ChatMessage
import app.chat.message.MessagePosition
import app.synevik.extensions.getColorCompat
import com.synevik.library.core.options.design.HCChatAreaTheme

internal class FileMessageHolder(view: View, chatAreaTheme: HCChatAreaTheme, listener: ChatListener) :
    BaseHolder(view, chatAreaTheme, listener) {

    private val extensionView: TextView = view.findViewById(ViewIds.hc_file_d)
    private val fileNameView: TextView = view.findViewById(ViewIds.hc_file_name)
    private val fileSizeView: TextView = view.findViewById(ViewIds.hc_file_size)

    override fun bind(message: ChatMessage, showDate: Boolean, position: MessagePosition) {
        super.bind(message, showDate, position)

        val file = message.file
        val isAgent = message.isAgent

        // The flag is the inverse of isAgent, so it is true for the user's own messages.
        val messageTheme = chatTheme.getMessageTheme(itemView.context, !isAgent)

        @ColorInt val fileIconBackgroundColor = if (isAgent)
            itemView.getColorCompat(chatTheme.incomingFileIconBackgroundColor)
        else itemView.getColorCompat(chatTheme.outcomingFileIconBackgroundColor)

        @ColorInt val fileTextColor = if (isAgent)
            itemView.getColorCompat(chatTheme.incomingFileTextColor)
        else itemView.getColorCompat(chatTheme.outcomingFileTextColor)

        extensionView.setBackgroundColor(fileIconBackgroundColor)
        extensionView.setTextColor(fileTextColor)

        fileNameView.setTextColor(messageTheme.colorText)
        fileSizeView.setTextColor(messageTheme.colorText)

        // A message without file data still renders, with the placeholders "?", "N/A" and "0B".
        extensionView.text = file?.extension ?: "?"
        fileNameView.text = file?.name ?: "N/A"
        fileSizeView.text = file?.sizeFormatted ?: "0B"
    }

    override fun bindContent(message: ChatMessage?) {
        // Nothing opens while isSubscribed is true.
        if (isSubscribed) return
        listener.openFile(
            message?.previewUrl,
            message?.attachedFile,
            message?.file?.name
        )
    }
}
