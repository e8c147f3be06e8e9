/*
 * Gson model of device attributes, with every field nullable and null by default. An internal
 * secondary constructor builds it from a locally stored Device by copying each attribute across.
 * Two fields differ: the device name comes from the running handset's Build.MODEL, and the id
 * comes from a separate argument.
 */
package com.synevik.library.repository.models.remote.customer

import android.os.Build
import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.local.Device

data class NDeviceAttributes(

        @SerializedName("sessions")
        val sessions: Int? = null,

        @SerializedName("app_version")
        val appVersion: String? = null,

        @SerializedName("device_id")
        val deviceId: String? = null,

        @SerializedName("device_manufacturer")
        val deviceManufacturer: String? = null,

        @SerializedName("id")
        val id: Int? = null,

        @SerializedName("sdk_version")
        val sdkVersion: String? = null,

        @SerializedName("locale")
        val locale: String? = null,

        @SerializedName("device_name")
        val deviceName: String? = null,

        @SerializedName("device_model")
        val deviceModel: String? = null,

        @SerializedName("os_version")
        val osVersion: String? = null,

        @SerializedName("timezone")
        val timezone: String? = null

) {
        /**
         * Each value is read through device?.data?.attributes, so a null device or any null link
         * in that chain leaves the field null. deviceId is filled from the stored attributes' id.
         * The id argument is kept only when positive: 0 or -3 become null, while 12 stays 12.
         */
        internal constructor(
                device: Device?,
                id: Int
        ) : this(
                sessions = device?.data?.attributes?.sessions,
                appVersion = device?.data?.attributes?.appVersion,
                deviceId = device?.data?.attributes?.id,
                deviceManufacturer = device?.data?.attributes?.deviceManufacturer,
                id = if (id > 0) id else null,
                sdkVersion = device?.data?.attributes?.sdkVersion,
                locale = device?.data?.attributes?.locale,
                deviceName = Build.MODEL,
                deviceModel = device?.data?.attributes?.deviceModel,
                osVersion = device?.data?.attributes?.osVersion,
                timezone = device?.data?.attributes?.timezone
        )
}
