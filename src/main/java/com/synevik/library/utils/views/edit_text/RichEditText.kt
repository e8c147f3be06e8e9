/*
 * Edit text with emoji support that takes images and GIFs committed by the soft keyboard and
 * passes them to a ContentListener. onCreateInputConnection declares the accepted MIME types and
 * wraps the base connection, so a keyboard commit calls commitContent. commitContent may request
 * permission and then hands the content to handleInputContent, which picks a link string or an
 * Attachment. Every constructor registers the view as its own TextWatcher.
 */
package com.synevik.library.utils.views.edit_text

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import app.config.attachments.Attachment
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat

class RichEditText : androidx.emoji.widget.EmojiAppCompatEditText, TextWatcher {

    companion object RichEditTextMarker

    var listener: ContentListener? = null

    private val stopTypingDelay = 1000L

    constructor(context: Context) : super(context) {
        addTextChangedListener(this)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        addTextChangedListener(this)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        addTextChangedListener(this)
    }

    /**
     * A non-blank link URI takes priority, and only a null or blank one leads to an Attachment
     * built from the content URI. Each commit therefore reaches exactly one listener callback, or
     * none when listener is null.
     */
    private fun handleInputContent(inputContentInfo: InputContentInfoCompat) {
        val uri = inputContentInfo.linkUri?.toString()
        if (!uri.isNullOrBlank()) {
            listener?.onUriReady(uri)
        } else {
            listener?.onSourceReady(Attachment(context, inputContentInfo.contentUri))
        }
    }

    private fun commitContent(
        inputContentInfo: InputContentInfoCompat,
        flags: Int,
        opts: Bundle?
    ): Boolean {
        // When bit 1 of flags is set on API 25 or later, permission is requested first. If that
        // throws, false is returned and nothing reaches the listener.
        val lacksPermission = (flags and 1) != 0

        if (Build.VERSION.SDK_INT >= 25 && lacksPermission) {
            try {
                inputContentInfo.requestPermission()
            } catch (_: Exception) {
                return false
            }
        }

        handleInputContent(inputContentInfo)

        return true
    }

    override fun onCreateInputConnection(editorInfo: EditorInfo?): InputConnection? {
        val parent = super.onCreateInputConnection(editorInfo)

        // If editorInfo or the base connection is null, the !! throws and the catch returns the
        // base connection unwrapped, so keyboard content commits are then not handled.
        return try {
            EditorInfoCompat.setContentMimeTypes(
                editorInfo!!,
                arrayOf("image/gif", "image/*", "image/jpg", "image/png"))

            val callback = InputConnectionCompat.OnCommitContentListener { inputContentInfo, flags, opts ->
                commitContent(inputContentInfo, flags, opts)
            }

            InputConnectionCompat.createWrapper(parent!!, editorInfo, callback)
        } catch (_: Exception) {
            parent
        }
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        super.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    // No-op: the delay is fixed
    fun setStopTypingDelay(delay: Long) {}

    interface ContentListener {
        fun onUriReady(uri: String)
        fun onSourceReady(source: Attachment)
    }
}
