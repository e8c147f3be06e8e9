/*
 * Wraps another OkHttp body and keeps its content type, length and bytes unchanged.
 */
package com.synevik.library.utils.upload_download

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/**
 * A request body that reports the bytes written so far with the total after each write.
 */
class ProgressRequestBody(
    private val delegate: RequestBody,
    private val listener: (written: Long, length: Long) -> Unit
) : RequestBody() {

    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    override fun writeTo(sink: BufferedSink) {
        // OkHttp uses -1 here when the delegate does not know its size.
        val length = contentLength()
        // written starts at 0 on every writeTo, so a repeated write counts from zero again.
        val counting = object : ForwardingSink(sink) {
            private var written = 0L
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                listener(written, length)
            }
        }
        val buffered = counting.buffer()
        delegate.writeTo(buffered)
        // Flushing pushes the last buffered bytes through the counting sink, so the final call
        // reports the whole length.
        buffered.flush()
    }
}
