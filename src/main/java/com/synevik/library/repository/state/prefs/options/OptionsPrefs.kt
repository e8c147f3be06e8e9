/*
 * Persists SDK options, attachment, chat rating and branding flags, and application attributes. It
 * also offers a way to wipe everything.
 */
package com.synevik.library.repository.state.prefs.options

import com.synevik.library.core.options.HCOptions
import com.synevik.library.repository.models.remote.application.AppAttributes

internal interface OptionsPrefs {

    var options: HCOptions?
    var hasAttachments: Boolean
    var isChatRating: Boolean
    var isBranding: Boolean

    fun setAppAttributes(data: AppAttributes?)

    fun clearAll()

}
