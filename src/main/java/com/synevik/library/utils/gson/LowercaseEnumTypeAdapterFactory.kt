/*
 * Makes Gson read and write every enum type as the lowercased toString of its constants. The
 * factory builds a lookup table from lowercased names to constants once for each enum type, then
 * returns an adapter that uses it when reading and reuses the same lowercasing when writing. It
 * returns null for non-enum types, so Gson falls back to its other factories.
 */
package com.synevik.library.utils.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.util.Locale

internal class LowercaseEnumTypeAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = type.rawType
        if (rawType == null || !rawType.isEnum) return null
        // If two constants lowercase to the same key, associateBy keeps the last one. For example,
        // a constant FOO_BAR is stored under the key "foo_bar".
        @Suppress("UNCHECKED_CAST")
        val byName = (rawType.enumConstants?.associateBy { it.lowercaseName() }
            ?: emptyMap()) as Map<String, T>
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, o: T?) {
                when (o) {
                    null -> out.nullValue()
                    else -> out.value(o.lowercaseName())
                }
            }
            // A JSON null is consumed and gives null. A string matching no key also gives null
            // instead of throwing.
            override fun read(reader: JsonReader): T? = when (reader.peek()) {
                JsonToken.NULL -> {
                    reader.nextNull()
                    null
                }
                else -> reader.nextString()
            }?.let { byName[it] }
        }
    }
    /**
     * Locale.US keeps the lowercasing the same whatever the device locale, for example the Turkish
     * dotless i.
     */
    private fun Any?.lowercaseName() = toString().lowercase(Locale.US)
}
