/*
 * Maps message types to layout resources. A mirrored flag swaps which of the incoming and outgoing
 * layouts is used for tail and non-tail positions.
 */
package app.chat.theme

import app.LayoutIds
import app.chat.message.MessageType

class IconMapper(private val mirrored: Boolean) {

    /**
     * The checks run in order and the first match wins. Images and URL previews share one layout,
     * and any other type falls back to item_default.
     */
    fun getTypeIconRes(type: MessageType): Int {
        return when {
            type.isDate() -> LayoutIds.item_date
            type.isText() -> LayoutIds.item_text
            type.isFile() -> LayoutIds.item_file
            type.isImage() || type.isUrlPreview() -> LayoutIds.item_image
            type.isArticle() -> LayoutIds.item_article
            type.isSystem() -> LayoutIds.item_system
            else -> LayoutIds.item_default
        }
    }

    // The incoming and outgoing layouts swap places when mirrored
    fun getTailRes(isTail: Boolean): Int {
        // For example, when mirrored is false, a tail gets item_incoming; when it is true, the
        // same tail gets item_outgoing.
        return if (isTail) {
            if (mirrored) LayoutIds.item_outgoing else LayoutIds.item_incoming
        } else {
            if (mirrored) LayoutIds.item_incoming else LayoutIds.item_outgoing
        }
    }

    /**
     * Date is checked before direction, so a date type always maps to item_date. Incoming types
     * count as tails.
     */
    fun getStatusIconRes(type: MessageType): Int {
        return when {
            type.isDate() -> LayoutIds.item_date
            type.isIncoming() -> getTailRes(true)
            type.isOutgoing() -> getTailRes(false)
            else -> LayoutIds.item_default
        }
    }
}
