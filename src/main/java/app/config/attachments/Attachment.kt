/*
 * Describes a picked file for upload. The Context constructor reads the file's display name and
 * size once from the content resolver. The derived properties turn the MIME type and name into an
 * extension and a resource kind.
 */
package app.config.attachments

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

/**
 * A file the user picked to send: its content address with the name, size and type read from the
 * content resolver.
 */
class Attachment(
    val uri: Uri,
    val name: String?,
    val size: Long,
    val mimeType: String
) {
    constructor(context: Context, uri: Uri) : this(
        uri,
        queryName(context, uri),
        querySize(context, uri),
        context.contentResolver.getType(uri) ?: "application/octet-stream"
    )

    val originalFilename: String?
        get() = name

    /**
     * Uses the MIME type first, then the text after the name's last dot. "report.PDF" with an
     * unmapped type gives "PDF", and a name without a dot gives null.
     */
    val extension: String?
        get() = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            ?: name?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }

    /** "image" for pictures, "video" for films, "raw" for any other file. */
    val resourceType: String
        get() = when {
            mimeType.startsWith("image/") -> "image"
            mimeType.startsWith("video/") -> "video"
            else -> "raw"
        }

    private companion object {
        fun queryName(context: Context, uri: Uri): String? =
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                // An empty or missing cursor falls back to the URI's last path segment.
                if (it.moveToFirst()) it.getString(0) else null
            } ?: uri.lastPathSegment

        fun querySize(context: Context, uri: Uri): Long =
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
                // A missing or null size gives 0, so 0 also means the size is unknown.
                if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else 0L
            } ?: 0L
    }
}
