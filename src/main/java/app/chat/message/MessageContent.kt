/*
 * Holds one text fragment with its MessageType, as kept in ChatMessage.contents, and makes it
 * Parcelable. writeToParcel writes the text, then the type's int value. The parcel constructor
 * reads them back in that same order and maps the int through MessageType.fromValue.
 */
package app.chat.message

import android.os.Parcel
import android.os.Parcelable

open class MessageContent () : Parcelable
{
    var text: String = ""
        private set

    var source: MessageType = MessageType.NONE
        private set

    constructor(parcel: Parcel) : this() {
        // A null string read from the parcel becomes empty text.
        text = parcel.readString()?:""
        source = MessageType.fromValue(parcel.readInt())
    }

    constructor(value: String) : this() {
        text = value
    }

    constructor(value: String, type: MessageType) : this() {
        text = value
        source = type
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeInt(source.value)
    }

    companion object CREATOR : Parcelable.Creator<MessageContent> {
        override fun createFromParcel(parcel: Parcel): MessageContent {
            return MessageContent(parcel)
        }

        override fun newArray(size: Int): Array<MessageContent?> {
            return arrayOfNulls(size)
        }
    }
}
