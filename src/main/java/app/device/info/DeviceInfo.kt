package app.device.info

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import app.synevik.extensions.getAppInfoMap
import app.synevik.extensions.getLocaleTag
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.repository.models.local.Attributes
import com.synevik.library.repository.models.local.Device
import com.synevik.library.repository.models.remote.customer.NDeviceApplication
import com.synevik.library.repository.models.remote.customer.NDeviceApplicationData
import com.synevik.library.repository.models.remote.customer.NDeviceAttributes
import com.synevik.library.repository.models.remote.customer.NDeviceCustomer
import com.synevik.library.repository.models.remote.customer.NDeviceData
import com.synevik.library.repository.models.remote.customer.NDeviceOut
import com.synevik.library.repository.models.remote.customer.NDeviceRelationships
import java.util.TimeZone

/**
 * With no device data an empty NDeviceOut is sent rather than null, so callers always get an
 * object.
 */
fun createDeviceOut(
    device: Device?,
    user: HCUser?,
    sessions: Int,
    applicationId: Int
): NDeviceOut {
    if (device?.data == null) return NDeviceOut()

    // A missing user leaves the customer relationship null; the application relationship is always
    // present.
    val customer = if (user == null) null else NDeviceCustomer(user)
    val application = NDeviceApplication(NDeviceApplicationData(applicationId))

    val relationships = NDeviceRelationships(customer, application)
    val attributes = NDeviceAttributes(device, sessions)

    return NDeviceOut(NDeviceData(attributes, relationships))
}

/**
 * Reads the active network only; with no active network the type is null and the result is
 * "NETWORK_TYPE_UNKNOWN".
 */
private fun getNetworkType(context: Context): String {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetworkInfo
    val activeNetworkType = activeNetwork?.type

    return when (activeNetworkType) {
        ConnectivityManager.TYPE_WIFI -> "NETWORK_TYPE_WIFI"
        // Only the listed mobile subtypes get their own label; any other subtype, including newer
        // ones, reports "NETWORK_TYPE_MOBILE".
        ConnectivityManager.TYPE_MOBILE -> when (activeNetwork?.subtype) {
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> "NETWORK_TYPE_UNKNOWN"
            TelephonyManager.NETWORK_TYPE_CDMA -> "NETWORK_TYPE_CDMA"
            TelephonyManager.NETWORK_TYPE_EDGE -> "NETWORK_TYPE_EDGE"
            TelephonyManager.NETWORK_TYPE_EVDO_0 -> "NETWORK_TYPE_EVDO_0"
            TelephonyManager.NETWORK_TYPE_EVDO_A -> "NETWORK_TYPE_EVDO_A"
            TelephonyManager.NETWORK_TYPE_GPRS -> "NETWORK_TYPE_GPRS"
            TelephonyManager.NETWORK_TYPE_HSDPA -> "NETWORK_TYPE_HSDPA"
            TelephonyManager.NETWORK_TYPE_HSPA -> "NETWORK_TYPE_HSPA"
            TelephonyManager.NETWORK_TYPE_HSUPA -> "NETWORK_TYPE_HSUPA"
            TelephonyManager.NETWORK_TYPE_IDEN -> "NETWORK_TYPE_IDEN"
            TelephonyManager.NETWORK_TYPE_UMTS -> "NETWORK_TYPE_UMTS"
            TelephonyManager.NETWORK_TYPE_1xRTT -> "NETWORK_TYPE_1xRTT"
            else -> "NETWORK_TYPE_MOBILE"
        }
        else -> "NETWORK_TYPE_UNKNOWN"
    }
}

/**
 * Returns availMem in bytes as filled in by getMemoryInfo.
 */
private fun getAvailableMemory(context: Context): Long {
    val memoryInfo = ActivityManager.MemoryInfo()

    val activityManager: ActivityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    activityManager.getMemoryInfo(memoryInfo)

    return memoryInfo.availMem
}

/**
 * Builds a fresh Attributes each call, so sessions starts from the Attributes default and the
 * increment gives that default plus one.
 */
fun Context.createDeviceAttributes(
    firebaseToken: String
): Attributes {
    val attributes = Attributes()
    val appInfo = getAppInfoMap(this)

    // A blank token leaves id at its default and only logs a warning; attributes are still
    // returned.
    if (firebaseToken.isNotBlank())
        attributes.id = firebaseToken
    else
        Log.w("HCDLog", "firebase token is blank")

    with(attributes) {
        appVersion = appInfo["version_name"]
        // The SDK version is a fixed string and must be changed by hand with each release.
        sdkVersion = "3.2.0"
        deviceManufacturer = Build.MANUFACTURER.toString()
        sessions += 1
        timezone = TimeZone.getDefault().id
        deviceModel = Build.MODEL.toString()
        locale = this@createDeviceAttributes.getLocaleTag()
        // For example Android 13 on API level 33 gives "Android 13 (SDK: 33)".
        osVersion = "Android ${Build.VERSION.RELEASE} (SDK: ${Build.VERSION.SDK_INT})"
        network = getNetworkType(this@createDeviceAttributes)
        deviceFreeMemory = getAvailableMemory(this@createDeviceAttributes)
    }

    return attributes
}
