/*
 * A FrameLayout that shows the image from one message part inside the CircularProgressBinding
 * layout. The init block runs loadImage, which does all the setup. loadImage pulls an image link
 * out of the part text and loads it into binding.imageView. It then gives the view a fixed width
 * with margins based on its position in the group, and forwards clicks and long clicks to the
 * HCMessageView listener.
 */
package com.synevik.library.utils.views.messages

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout

import app.chat.core.R
import app.binding.CircularProgressBinding
import app.synevik.extensions.getDimenPixelSize
import app.synevik.extensions.loadImageOrUri

/**
 * There is no standard (Context, AttributeSet) constructor, so this view can only be created in
 * code, as HCMessageView does.
 */
@SuppressLint("ViewConstructor")
class ImageMessageView(
    context: Context,
    private val imageUrl: String,
    private val isFirstInGroup: Boolean,
    private val isLastInGroup: Boolean,
    private val listener: HCMessageView.TextListener? = null
) : FrameLayout(context) {
    /**
     * attachToParent is true, so the inflated layout becomes this view's child immediately.
     */
    private val binding: CircularProgressBinding =
        CircularProgressBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        loadImage()
    }

    private fun loadImage() {
        // Pulls the bare image link out of the text; falls back to the whole text
        val imagePath = try {
            // Group 1 keeps only the http or https link up to its image extension, excluding
            // trailing characters and a closing parenthesis matched after it.
            Regex("(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:(?:\\.png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?")
                .find(imageUrl)
                ?.groups
                ?.get(1)
                ?.value
                ?: imageUrl
        } catch (e: java.lang.Exception) {
            imageUrl
        }
        binding.imageView.loadImageOrUri(imagePath)

        // The params are LinearLayout params, which suits a LinearLayout parent such as
        // HCMessageView. A view that starts a group gets the edge margin on top, and a view
        // followed by text gets the edge margin below.
        val width = context.getDimenPixelSize(R.dimen.message_image_width)
        val normalMargin =
            context.getDimenPixelSize(R.dimen.message_margin_edge)
        val groupedMargin =
            context.getDimenPixelSize(R.dimen.message_margin_normal)
        val lp = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(
                0,
                if (isFirstInGroup) normalMargin else groupedMargin,
                0,
                if (isLastInGroup) normalMargin else 0
            )
        }
        layoutParams = lp

        // The extracted link, not the raw part text, is passed to onUrlClick.
        setOnClickListener {
            listener?.onUrlClick(imagePath)
        }

        setOnLongClickListener {
            listener?.onLongClick()
            // Returning true consumes the long press, so no click fires after it.
            true
        }
    }
}
