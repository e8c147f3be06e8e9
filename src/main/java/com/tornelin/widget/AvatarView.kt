/*
 * Extends HCAvatarView with a single switch for its two gradient flags and a way to clear the
 * image; the constructors only pass their arguments through.
 */
package com.tornelin.widget

import android.content.Context
import android.util.AttributeSet
import com.synevik.library.utils.views.avatar_view.HCAvatarView

/** The avatar of the chat lists and toolbar: HCAvatarView with its shading chosen by type. */
class AvatarView : HCAvatarView {

    /** Which part gets the shading: none, the placeholder circle, the image, or both. */
    enum class VolumetricType { NONE, PLACEHOLDER, DRAWABLE, ALL }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setVolumetricType(type: VolumetricType) {
        // PLACEHOLDER and ALL turn on backgroundGradient, DRAWABLE and ALL turn on avatarGradient,
        // and NONE clears both; invalidate redraws with the new flags.
        backgroundGradient = type == VolumetricType.PLACEHOLDER || type == VolumetricType.ALL
        avatarGradient = type == VolumetricType.DRAWABLE || type == VolumetricType.ALL
        invalidate()
    }

    /** Drops the image, so the placeholder text on its circle shows. */
    fun showPlaceholder() = setImageDrawable(null)
}
