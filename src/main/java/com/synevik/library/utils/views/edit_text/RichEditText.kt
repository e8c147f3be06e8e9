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
import g.i.s.i0.a
import g.i.s.i0.b
import g.i.s.i0.c

class RichEditText : androidx.emoji.widget.b, TextWatcher {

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

    private fun handleInputContent(inputContentInfo: c) {
        val uri = inputContentInfo.c()?.toString()
        if (!uri.isNullOrBlank()) {
            listener?.onUriReady(uri)
        } else {
            listener?.onSourceReady(Attachment(context, inputContentInfo.a()))
        }
    }

    private fun commitContent(
        inputContentInfo: c,
        flags: Int,
        opts: Bundle?
    ): Boolean {
        val lacksPermission = (flags and 1) != 0

        if (Build.VERSION.SDK_INT >= 25 && lacksPermission) {
            try {
                inputContentInfo.d()
            } catch (_: Exception) {
                return false
            }
        }

        handleInputContent(inputContentInfo)

        return true
    }

    override fun onCreateInputConnection(editorInfo: EditorInfo?): InputConnection? {
        val parent = super.onCreateInputConnection(editorInfo)

        return try {
            a.d(
                editorInfo!!,
                arrayOf("image/gif", "image/*", "image/jpg", "image/png"))

            val callback = b.c { inputContentInfo, flags, opts ->
                commitContent(inputContentInfo, flags, opts)
            }

            b.a(parent!!, editorInfo, callback)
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
