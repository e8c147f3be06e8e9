/*
 * Extension helpers that get Android system services from a Context or Fragment and act on them.
 * They cover connectivity, the keyboard, the status bar, notifications, toasts, dial, email,
 * browser and clipboard intents, storage permissions and device info. Push payloads go from
 * sendPushMessage through broadcastPushData into an ordered broadcast whose final receiver is a
 * NotificationReceiver. cancelNotification shares NotificationReceiver.pendingNotifications with
 * that receiver, so cancelling here also drops its pending entries.
 */
package app.synevik.extensions

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.core.NotificationReceiver
import com.synevik.library.utils.views.toast.ThemedToast
import com.synevik.library.core.SyneVik
import com.synevik.library.core.options.design.HCSystemAlertsTheme
import com.synevik.library.repository.models.push.HCPushDataModel

/**
 * Returns false when there is no active network, because the null-safe chain is compared with
 * true.
 */
fun Context.isNetworkConnected(): Boolean = getConnectivityManager().activeNetworkInfo?.isConnected == true

fun Context.getConnectivityManager(): ConnectivityManager =
    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

fun Context.hideKeyboard() {
    // The keyboard is hidden only when the receiver resolves to an activity that has a focused
    // view; otherwise the call does nothing.
    val activity = (this as? AppCompatActivity) ?: ((this as? Fragment)?.activity ?: return)
    val view = activity.currentFocus ?: return
    val imm: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

fun Context.clearNotifications() {
    // A null id makes cancelNotification cancel every notification of this app, and clearAll also
    // empties the pending list.
    cancelNotification(clearAll = true)
}

/**
 * Null counts as dead and an Application always counts as alive. Activities count as alive until
 * destroyed, and any other context, such as a service, is treated as alive.
 */
fun Context?.isActivityAlive() = when (this) {
    null -> false
    is Application -> true
    is FragmentActivity -> !isDestroyed
    is Activity -> !isDestroyed
    else -> true
}

fun Context.openPoweredByLink() {
    val uri =
        "https://synevik.com/?utm_chatState=synevik-state-chat&utm_source=HC_chat" +
            "&utm_medium=HC_Android_SDK&utm_term=app_link&utm_campaign=powered_by_link_in_chat"
    // Goes through openUrl, so the ON_ANY_OTHER_URL event is also sent with this link.
    openUrl(uri)
}

fun Context.setLightStatusBarIcons() {
    val activity = when (this) {
        is AppCompatActivity -> this
        is Fragment -> this.activity
        else -> null
    } ?: return
    // The flag needs API 23. It is ORed in so that other system UI flags stay set, and it asks the
    // system to draw dark icons suited to a light bar.
    if (SDK_INT >= 23) {
        val view = activity.findViewById<View>(android.R.id.content)
        view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}

/**
 * densityDpi / 160 is the scale factor; at 480 dpi, 16 dp becomes 16 * 3 = 48 px, with fractions
 * truncated.
 */
fun Context.dpToPx(dp: Float): Int = (dp * (resources.displayMetrics.densityDpi / 160f)).toInt()

fun Context.getColorCompat(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

fun Context.sendPushMessage(message: RemoteMessage, actions: List<Intent>?) {
    broadcastPushData(HCPushDataModel(message), actions)
}

internal fun Context.broadcastPushData(message: HCPushDataModel, actions: List<Intent>? = null) {
    // Receivers must register for this action; the payload travels under the extra key data.
    val intent = Intent("com.synevik.sdk.ANDROID.customer")
    intent.putExtra("data", message)

    // Ordered broadcast with no required permission. NotificationReceiver(actions) is the result
    // receiver, so it runs last, after every other matching receiver. It runs on the main thread
    // because the scheduler is null, and it starts from result code RESULT_OK.
    sendOrderedBroadcast(
        intent,
        null,
        NotificationReceiver(actions),
        null,
        Activity.RESULT_OK,
        null,
        null
    )
}

/**
 * A null id cancels all of the app's notifications, even when clearAll is false; a given id
 * cancels only that one. For the pending list, clearAll empties it; otherwise only the given id is
 * removed. For example, cancelNotification(7) cancels 7 and deletes pending entry 7.
 */
fun Context.cancelNotification(notificationId: Int? = null, clearAll: Boolean = false) {
    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (notificationId == null) {
        manager.cancelAll()
    } else {
        manager.cancel(notificationId)
    }

    if (clearAll) {
        NotificationReceiver.pendingNotifications.clear()
    } else if (notificationId != null) {
        NotificationReceiver.pendingNotifications.delete(notificationId)
    }
}

fun Context.dialPhone(phone: String?) {
    val intent = Intent().apply {
        action = Intent.ACTION_DIAL
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        data = Uri.parse("tel: $phone")
    }
    startActivity(intent)
}

@TargetApi(Build.VERSION_CODES.O)
fun Context.createNotificationChannel(channelId: String, channelNameRes: Int) {
    if (SDK_INT >= Build.VERSION_CODES.O) {
        val notificationManager = getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager

        // An existing channel with this id is left as it is, so this call does not replace its
        // name or settings.
        val defaultChannel = notificationManager.notificationChannels.find { it.id == channelId }
        if (defaultChannel == null) {
            val channel = NotificationChannel(
                channelId,
                getString(channelNameRes),
                NotificationManager.IMPORTANCE_HIGH
            )

            channel.enableLights(true)
            channel.enableVibration(true)
            // A null sound makes the channel silent, while lights, vibration and the badge stay
            // on.
            channel.setSound(null, null)
            channel.setShowBadge(true)
            channel.lightColor = Color.GRAY
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            notificationManager.createNotificationChannel(channel)
        }
    }
}

fun Context.showThemedToast(
    text: String? = null,
    @StringRes textRes: Int? = null,
    duration: Int = Toast.LENGTH_LONG,
    theme: HCSystemAlertsTheme?
) {
    // Without a theme both colours are null; the text colour can also be null on its own when the
    // theme has none.
    val backgroundColor = theme?.let { getColorCompat(it.toastsBackgroundColor) }
    val textColor = theme?.toastsTextColor?.let { getColorCompat(it) }

    showStyledToast(
        textRes = textRes,
        text = text,
        duration = duration,
        backgroundColor = backgroundColor,
        textColor = textColor,
    )
}

fun Context.showStyledToast(
    text: String? = null,
    @StringRes textRes: Int? = null,
    duration: Int = Toast.LENGTH_LONG,
    backgroundColor: Int? = null,
    textColor: Int? = null,
) {
    // A string resource takes priority over text when both are given.
    val localizedText = if (textRes != null) getString(textRes) else text
    ThemedToast(this).apply {
        applyTheme(ThemedToast.ToastTheme(backgroundColor, textColor))
        setText(localizedText)
        setDuration(duration)
    }.show()
}

fun Context.sendEmail(email: String?, subject: String? = null, body: String? = null) {
    // Example: subject Hi and body Bye give mailto:<encoded email>?subject=Hi&body=Bye; with no
    // subject, the body starts with '?'.
    val builder = StringBuilder("mailto:" + Uri.encode(email))
    // The first query parameter starts with '?', the following ones with '&'
    var separator = '?'
    if (subject != null) {
        builder.append("?subject=" + Uri.encode(subject))
        separator = '&'
    }
    if (body != null) {
        builder.append("${separator}body=" + Uri.encode(body))
    }
    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(builder.toString())))
}

fun Context.copyToClipboard(text: String, onCopied: (() -> Unit)? = null) {
    // If the clipboard service is unavailable, nothing is copied and onCopied is not called.
    val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    val clip = ClipData.newPlainText("HCMessageText", text)
    if (clipboardManager != null) {
        clipboardManager.setPrimaryClip(clip)
        onCopied?.invoke()
    }
}

fun Fragment.requestStoragePermissions(requestCode: Int) {
    // Below Android Q both read and write storage are requested; from Q on, only read is
    // requested. hasStoragePermissions checks the same sets.
    if (SDK_INT < Build.VERSION_CODES.Q) {
        requestPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            ), requestCode
        )
    } else {
        requestPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
            ), requestCode
        )
    }
}

fun Context.hasStoragePermissions() = if (SDK_INT < Build.VERSION_CODES.Q) {
    hasPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    )
} else {
    hasPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
}

/**
 * True only when every permission is granted; with no permissions passed it returns true.
 */
fun Context.hasPermissions(vararg permission: String) =
    permission.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }

fun Context.intDpToPx(dp: Int): Int {
    return dpToPx(dp.toFloat())
}

fun Context.getAppInfoMap(): Map<String, String> {
    val packageInfo = packageManager.getPackageInfo(applicationContext.packageName, 0)
    val infoMap = mutableMapOf<String, String>()
    // longVersionCode exists from API 28; older versions use the int versionCode.
    infoMap["version_code"] =
        if (SDK_INT >= Build.VERSION_CODES.P) {
            "${packageInfo.longVersionCode}"
        } else {
            "${packageInfo.versionCode}"
        }
    infoMap["version_name"] = packageInfo.versionName
    infoMap["package_name"] = applicationContext.packageName
    infoMap["version_android"] =
        android.os.Build.VERSION.RELEASE + " (SDK: " + SDK_INT.toString() + ")"
    infoMap["phone"] = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL
    return infoMap
}

fun Context.openUrl(url: String) {
    val intent = Intent(Intent.ACTION_VIEW)
    // The URL passes through addHttpScheme before parsing, while the event carries the URL as
    // given.
    intent.data = Uri.parse(addHttpScheme(url))
    startActivity(intent)
    // The event is sent only after startActivity returns; if no activity can handle the intent,
    // startActivity throws and no event is sent.
    sendEvent(
        SyneVik.Event.ON_ANY_OTHER_URL, eventData = mapOf(
            "HC_URL" to url,
        )
    )
}

fun Context.setStatusBarColor(color: Int) {
    val activity = this as? AppCompatActivity ?: (this as? Fragment)?.activity ?: return
    // Returns when the activity has no window or decor view yet.
    activity.window?.decorView ?: return
    if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val window: Window? = activity.window
        window?.statusBarColor = color
    }
}

fun Context.getLocaleTag(): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Uses the first locale in the configuration's list; Locale.toString gives forms such as
        // en_US.
        resources.configuration.locales.get(0).toString()
    } else {
        @Suppress("DEPRECATION")
        resources.configuration.locale.toString()
    }
}
