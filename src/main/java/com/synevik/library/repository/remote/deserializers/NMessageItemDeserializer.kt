package com.synevik.library.repository.remote.deserializers

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synevik.library.repository.models.remote.messages.NBroadcast
import com.synevik.library.repository.models.remote.messages.NFile
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.remote.messages.NMessageAttachment
import com.synevik.library.repository.models.remote.messages.NTechData
import com.synevik.library.repository.models.time.TimeData
import app.synevik.extensions.getIntOrNull
import java.lang.reflect.Type

internal class NMessageItemDeserializer : JsonDeserializer<NMessage> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): NMessage {

        // A private Gson is built on every call so TimeData fields use TimeDataDeserializer; the
        // passed context is not used.
        val gson = GsonBuilder()
            .registerTypeAdapter(TimeData::class.java, TimeDataDeserializer())
            .create()

        // The whole object is parsed first; the nested fields below then overwrite their
        // properties when present and non-null.
        val messageModel = gson.fromJson(json, NMessage::class.java)
        val jsonObject = json.asJsonObject

        // A missing key and an explicit JSON null are both skipped, leaving whatever the first
        // parse set.
        if (jsonObject.has("techData")) {
            val techData = jsonObject["techData"]
            if (!techData.isJsonNull) {
                messageModel.techDataInfo = gson.fromJson(techData, NTechData::class.java)
            }
        }

        if (jsonObject.has("file")) {
            val file = jsonObject["file"]
            if (!file.isJsonNull) {
                messageModel.fileData = gson.fromJson(file, NFile::class.java)
            }
        }

        // Broadcast data may come as flat "broadcast*" fields instead of a "broadcast" object

        if (!jsonObject.has("broadcast") && jsonObject.has("broadcastId")) {
            // Missing flat fields default to 0; any failure building the broadcast is printed and
            // the message is still returned without it.
            try {
                messageModel.broadcast = NBroadcast(
                    id = jsonObject.getIntOrNull("broadcastId") ?: 0,
                    type = jsonObject.getIntOrNull("broadcastType") ?: 0,
                    sendingType = jsonObject.getIntOrNull("broadcastSendingType") ?: 0,
                    chat = jsonObject.getIntOrNull("broadcastChat") ?: 0
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (jsonObject.has("attachments")) {
            val attachments = jsonObject["attachments"]
            if (!attachments.isJsonNull) {
                // Parsed as a single NMessageAttachment object, so "attachments" is expected to be
                // an object rather than an array.
                messageModel.attachmentsData = gson.fromJson(attachments, NMessageAttachment::class.java)
            }
        }

        return messageModel
    }
}
