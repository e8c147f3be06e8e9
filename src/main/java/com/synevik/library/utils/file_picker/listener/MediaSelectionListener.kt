/*
 * Defines a callback that receives picked media items grouped by their MediaGroup.
 */
package com.synevik.library.utils.file_picker.listener

import sdk.chat.core.media.picker.model.MediaGroup
import sdk.chat.core.media.picker.model.MediaItem

interface MediaSelectionListener {
    fun onMediaSelected(media: Map<MediaGroup, List<MediaItem>>)
}
