/*
 * Sends an ACTION_SEND share of an optional text and optional stream Uri through a chooser,
 * granting read access to the Uri. It does nothing when no activity can handle the send intent.
 */
package app.synevik.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.StringIds

fun Context.shareContent(uri: Uri? = null, message: String? = null, type: String? = "file/*") {
    val intent: Intent = Intent(Intent.ACTION_SEND).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        setType(type)
        message?.also { putExtra(Intent.EXTRA_TEXT, message) }
        uri?.let { Uri.parse(uri.toString()) }?.also { putExtra(Intent.EXTRA_STREAM, it) }
    }

    val sendIntentTitle = resources.getString(StringIds.sendIntentTitle)
    Intent.createChooser(intent, sendIntentTitle).apply {
        // The chooser is started only if some activity resolves the plain send intent.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(Intent.createChooser(this, sendIntentTitle), null)
        }
    }
}
