/*
 * Stores an attachment's URI, name, size and MIME type under fixed string keys, together with the
 * message code and chat id. decode rebuilds only the attachment from the same keys, so both sides
 * must keep the key names in step.
 */
package app.sdk.core.utils.upload

import android.content.Context
import android.net.Uri
import androidx.work.Data
import app.config.attachments.Attachment

/**
 * Puts an attachment with its message code and chat into the input of an upload work request,
 * and reads it back in the worker.
 */
object UploadDataCodec {

    fun encode(attachment: Attachment, cid: String, chatId: Int): Data = Data.Builder()
        .putString("uri", attachment.uri.toString())
        .putString("name", attachment.name)
        .putLong("size", attachment.size)
        .putString("mimeType", attachment.mimeType)
        .putString("cid", cid)
        .putInt("chatId", chatId)
        .build()

    fun decode(data: Data, context: Context): Attachment {
        // A missing URI throws; a missing MIME type is resolved again from the content resolver.
        val uri = Uri.parse(data.getString("uri") ?: throw IllegalArgumentException("no uri"))
        return Attachment(
            uri,
            data.getString("name"),
            data.getLong("size", 0L),
            data.getString("mimeType") ?: context.contentResolver.getType(uri) ?: "application/octet-stream"
        )
    }
}
