/*
 * Carries the data payload of a push notification. It is built from an incoming Firebase
 * RemoteMessage or read back from a Parcel so it can pass between Android components. The
 * RemoteMessage constructor converts string values to numbers and booleans and fills absent keys
 * with its own defaults. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order, and CREATOR joins them for Android.
 */
package com.synevik.library.repository.models.push

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.annotations.SerializedName
import app.image.url.resolveImageUrl
import app.synevik.extensions.formatText

/**
 * The property defaults here differ from those the RemoteMessage constructor uses for absent keys.
 * There, chatId falls back to -1 and badge to 1, and a non-numeric chatId such as "abc" also gives
 * -1.
 */
internal data class HCPushDataModel(
    @SerializedName("app") val app: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("color") val color: String = "#ffea6069",
    @SerializedName("authorName") val authorName: String = "",
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("text") val text: String? = null,
    @SerializedName("chatId") val chatId: Int = 0,
    @SerializedName("isNewChat") val isNewChat: Boolean = false,
    @SerializedName("isBroadcast") val isBroadcast: Boolean = false,
    @SerializedName("sender") val from: String = "",
    @SerializedName("fileType") val fileType: String? = null,
    @SerializedName("organization") val organization: String? = null,
    @SerializedName("badge") val badge: Int = 0,
    @SerializedName("deeplink") val deeplink: String? = null
) : Parcelable {

    /**
     * Reads values in exactly the order writeToParcel writes them, so changing one side misaligns
     * every later field. A null read for a non-null string becomes "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()
    )

    // Builds the model from the data payload of an incoming push message
    constructor(message: RemoteMessage) : this(
        message.data["app"] ?: "agent",
        message.data["type"] ?: "message",
        message.data["color"] ?: "#ffea6069",
        message.data["authorName"] ?: "Agent",
        message.data["avatar"]?.let { resolveImageUrl(0, it) },
        formatText(message.data["text"]),
        message.data["chatId"]?.toIntOrNull() ?: -1,
        message.data["isNewChat"]?.toBoolean() ?: false,
        message.data["isBroadcast"]?.toBoolean() ?: false,
        message.data["sender"] ?: "agent",
        message.data["fileType"],
        message.data["organization"],
        message.data["badge"]?.toIntOrNull() ?: 1,
        message.data["deeplink"]
    )

    val isMessageType: Boolean
        get() = type == "message"

    val isDeeplinkType: Boolean
        get() = type == "deeplink"

    /**
     * Null unless type is "deeplink", so a deeplink value sent with a "message" push is hidden
     * here.
     */
    val deeplinkUrl: String?
        get() = deeplink.takeIf { isDeeplinkType }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(app)
        parcel.writeString(type)
        parcel.writeString(color)
        parcel.writeString(authorName)
        parcel.writeString(avatar)
        parcel.writeString(text)
        parcel.writeInt(chatId)
        // Each boolean is one byte, 1 or 0, which the Parcel constructor reads back as true for
        // any non-zero byte.
        parcel.writeByte(if (isNewChat) 1 else 0)
        parcel.writeByte(if (isBroadcast) 1 else 0)
        parcel.writeString(from)
        parcel.writeString(fileType)
        parcel.writeString(organization)
        parcel.writeInt(badge)
        parcel.writeString(deeplink)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HCPushDataModel> {
        override fun createFromParcel(parcel: Parcel): HCPushDataModel {
            return HCPushDataModel(parcel)
        }

        override fun newArray(size: Int): Array<HCPushDataModel?> {
            return arrayOfNulls(size)
        }
    }

}
