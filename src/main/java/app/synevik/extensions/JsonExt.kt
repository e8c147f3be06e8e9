/*
 * Reads a JSON field as an Int through its string form. The number 5 and the string "5" both give
 * 5, while a missing key, JSON null, "5.5" or non-numeric text gives null.
 */
package app.synevik.extensions

import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun JsonObject.getIntOrNull(key: String): Int? {
    val value: JsonElement? = get(key)
    if (value != null && !value.isJsonNull) {
        return value.asString?.toIntOrNull()
    }
    return null
}
