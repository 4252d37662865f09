/*
 * Gson factory that wraps every non-String adapter so an empty JSON string reads as null; writing
 * goes straight to the wrapped adapter.
 */
package ru.obterel.android.network.util

import com.google.gson.Gson
import com.google.gson.JsonPrimitive
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Reads an empty string as null for every type but String, as the server sends "" for missing values. */
class NullableTypeAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Returning null lets Gson fall through to its other factories for String.
        if (type.rawType == String::class.java) return null
        // getDelegateAdapter skips this factory, so the wrapper doesn't wrap itself.
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) = delegate.write(out, value)

            override fun read(reader: JsonReader): T? {
                if (reader.peek() == JsonToken.STRING) {
                    val value = reader.nextString()
                    // A non-empty string is fed in again as a primitive: "5" for an Int field
                    // becomes 5, while "" becomes null.
                    return if (value.isEmpty()) null else delegate.fromJsonTree(JsonPrimitive(value))
                }
                return delegate.read(reader)
            }
        }
    }
}
