/*
 * Builds attachment display text. getAttachmentLabel picks a symbol-prefixed string resource from
 * a name, an extension and a type, and getMimeType guesses an image or file MIME type from an
 * image extension in a string.
 */
package app.synevik.extensions

import android.content.Context
import app.StringIds
import app.image.url.extractUuid
import java.util.Locale
import util.matchesBlockedTerm

fun getAttachmentLabel(context: Context, name: String = "", type: String? = "", extension: String = ""): String {
    var label = name
    // An image label comes first, for any of three cases: a name with a character before png, jpg,
    // jpeg, gif or svg (no dot is required, so "xpng" counts), an extension containing one of
    // those, or type "image".
    if (!(Regex(".+(png|jpg|jpeg|gif|svg)").containsMatchIn(name)
                || Regex("(png|jpg|jpeg|gif|svg)").containsMatchIn(extension)
                || type == "image")) {
        if (extractUuid(name) != null || type == "file") {
            label = "\uD83D\uDCCE " + context.getString(StringIds.fileAttachment)
        } else if (matchesBlockedTerm(name)) {
            label = "\uD83C\uDF9E " + context.getString(StringIds.filmAttachment)
        }
    } else {
        label = "\uD83D\uDDBC\uFE0F " + context.getString(StringIds.imageAttachment)
    }
    return label
}

fun String.getMimeType(): String {
    val isImage = Regex("(?:\\!\\[[\\w ]*\\][\\(]?)?((?:http[s]?:\\/\\/)?[\\S]+\\.(?:png|jpg|jpeg|gif|svg))[\\)]?[\\S]*")
        .find(this.lowercase(Locale.ROOT)) != null

    return if (isImage) "image/*" else "file/*"
}
