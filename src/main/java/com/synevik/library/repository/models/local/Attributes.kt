/*
 * Holds device and app attributes that Gson maps to and from the snake_case JSON keys named by
 * each @SerializedName; the private fields can be reached only through Gson's reflection, not from
 * Kotlin code.
 */
package com.synevik.library.repository.models.local

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class Attributes {

    @SerializedName("app_version") @Expose
    var appVersion: String? = null

    @SerializedName("device_free_memory") @Expose
    var deviceFreeMemory: Long? = null

    @SerializedName("device_free_space") @Expose
    private var deviceFreeSpace: Long? = null

    @SerializedName("device_manufacturer") @Expose
    var deviceManufacturer: String? = null

    @SerializedName("device_model") @Expose
    var deviceModel: String? = null

    @SerializedName("device_total_space") @Expose
    private var deviceTotalSpace: Long? = null

    @SerializedName("first_launch") @Expose
    private var firstLaunch: String? = null

    @SerializedName("jailbroken") @Expose
    private var jailbroken: Boolean? = null

    @SerializedName("last_seen") @Expose
    private var lastSeen: String? = null

    @SerializedName("locale") @Expose
    var locale: String? = null

    @SerializedName("network") @Expose
    var network: String? = null

    @SerializedName("os_version") @Expose
    var osVersion: String? = null

    @SerializedName("sdk_version") @Expose
    var sdkVersion: String? = null

    /**
     * Non-null with a default of 0, so unlike the nullable fields it is written even when never
     * set.
     */
    @SerializedName("sessions") @Expose
    var sessions: Int = 0

    @SerializedName("timezone") @Expose
    var timezone: String? = null

    @SerializedName("device_id") @Expose
    var id: String? = null
}
