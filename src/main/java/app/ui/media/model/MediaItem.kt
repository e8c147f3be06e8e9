/*
 * An immutable holder read through accessor functions; a null path makes the picker's select and
 * updateSelection ignore the item.
 */
package app.ui.media.model

/**
 * One picture, video or file of the device's media store: its file path, its content address and
 * its MediaStore media type (1 image, 3 video).
 */
class MediaItem(
    private val path: String?,
    private val uri: String,
    private val mediaType: Int
) {
    fun path(): String? = path

    fun uri(): String = uri

    fun mediaType(): Int = mediaType
}
