package app.chat.message

import app.ui.bottommenu.MenuItem2

/**
 * The message menu's items for a message of the given type: copy and share a text, open and share
 * an image, download and share a file, open and copy a link; closeable adds the end-chat item.
 */
fun getDefaultMenuItems(type: MessageType, closeable: Boolean, dismissible: Boolean): List<MenuItem2> {
    val actions = when {
        type.isText() -> listOf(MenuItem2.Action.COPY, MenuItem2.Action.SHARE)
        type.isImage() -> listOf(MenuItem2.Action.OPEN_PREVIEW_IMAGE, MenuItem2.Action.SHARE)
        type.isFile() -> listOf(MenuItem2.Action.DOWNLOAD_FILE, MenuItem2.Action.SHARE)
        type.isUrlPreview() || type.isArticle() -> listOf(MenuItem2.Action.OPEN_LINK, MenuItem2.Action.COPY_LINK)
        else -> emptyList()
    } + if (closeable) listOf(MenuItem2.Action.END_CHAT) else emptyList()
    return actions.map { MenuItem2.createForAction(it) }
}
