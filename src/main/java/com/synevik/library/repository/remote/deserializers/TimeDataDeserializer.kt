/*
 * Converts a JSON time value into a TimeData holding milliseconds. A plain integer string counts
 * as seconds, a ten-digit value with three decimals counts as seconds plus milliseconds, and
 * anything else is parsed as a date string.
 */
package com.synevik.library.repository.remote.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synevik.library.repository.models.time.TimeData
import app.synevik.extensions.parseDateWithPatterns
import java.lang.reflect.Type

internal class TimeDataDeserializer : JsonDeserializer<TimeData> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): TimeData {
        val timeData = TimeData()

        // A JSON null gives a TimeData with its default time.
        if (json.isJsonNull) return timeData

        val strValue = json.asString
        val numberValue = strValue.toLongOrNull()

        when {
            numberValue != null -> {
                // For example, "1234567890" becomes 1234567890000.
                timeData.time = numberValue * 1000
            }
            // "1234567890.123" fails toLongOrNull above and lands here, and removing the dot gives
            // 1234567890123 ms.
            Regex("\\d{10}\\.\\d{3}").matches(strValue) -> {
                timeData.time = strValue.replace(".", "").toLongOrNull() ?: 0
            }
            else -> {
                // Any other string goes to the date patterns, listed from the most precise to the
                // least.
                timeData.time = strValue.parseDateWithPatterns(
                    "yyyy-MM-dd HH:mm:ss.SSS",
                    "yyyy-MM-dd HH:mm:ss",
                    "yyyy-MM-dd HH:mm"
                )
            }
        }

        return timeData
    }
}
