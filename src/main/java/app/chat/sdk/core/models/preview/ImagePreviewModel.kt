/*
 * Builds an immutable, Serializable preview description through a DSL. build() runs the caller's
 * block on a fresh mutable Builder and copies its four fields into the private constructor. Fields
 * the block leaves unset keep the Builder defaults, such as a timestamp of 0.
 */
package app.chat.sdk.core.models.preview

import java.io.Serializable

/** What the image previewer shows: the image, its name and when it was last updated. */
class ImagePreviewModel private constructor(
    val imageUrl: String?,
    val autoDownloadEnabled: Boolean,
    val imageName: String?,
    val imageUpdatedAtTimestamp: Long
) : Serializable {

    class Builder {
        var imageUrl: String? = null
        var autoDownloadEnabled: Boolean = false
        var imageName: String? = null
        var imageUpdatedAtTimestamp: Long = 0L
    }

    companion object {
        fun build(init: Builder.() -> Unit): ImagePreviewModel = Builder().apply(init).let {
            ImagePreviewModel(it.imageUrl, it.autoDownloadEnabled, it.imageName, it.imageUpdatedAtTimestamp)
        }
    }
}
