/*
 * Maps a message type to its menu entries: the first matching branch picks the actions, the
 * end-chat action is appended last, and each action becomes a MenuItem in that order.
 */
package app.chat.message

import app.ui.bottommenu.MenuItem

/**
 * The message menu's items for a message of the given type: copy and share a text, open and share
 * an image, download and share a file, open and copy a link; closeable adds the end-chat item.
 */
fun getDefaultMenuItems(type: MessageType, closeable: Boolean, dismissible: Boolean): List<MenuItem> {
    // SYSTEM, LOADING and NONE match no branch, so their menu is empty, or holds only END_CHAT
    // when closeable.
    val actions = when {
        type.isText() -> listOf(MenuItem.Action.COPY, MenuItem.Action.SHARE)
        type.isImage() -> listOf(MenuItem.Action.OPEN_PREVIEW_IMAGE, MenuItem.Action.SHARE)
        type.isFile() -> listOf(MenuItem.Action.DOWNLOAD_FILE, MenuItem.Action.SHARE)
        type.isUrlPreview() || type.isArticle() -> listOf(MenuItem.Action.OPEN_LINK, MenuItem.Action.COPY_LINK)
        else -> emptyList()
    } + if (closeable) listOf(MenuItem.Action.END_CHAT) else emptyList()
    return actions.map { MenuItem.createForAction(it) }
}
