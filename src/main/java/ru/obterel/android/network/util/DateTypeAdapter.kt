/*
 * Gson adapter writing and reading Date as ISO 8601 text with an offset; JSON null maps to null
 * both ways.
 */
package ru.obterel.android.network.util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Dates as ISO 8601 strings with an offset, e.g. "2024-05-01T12:30:00+03:00"; one that can't be read is null. */
class DateTypeAdapter : TypeAdapter<Date>() {
    /**
     * A new SimpleDateFormat per call, as one instance isn't thread-safe; XXX writes an offset
     * such as +03:00, or Z for UTC.
     */
    private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)

    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) out.nullValue() else out.value(format().format(value))
    }

    override fun read(reader: JsonReader): Date? {
        // The null token must be consumed, or the reader stays on it.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        return try {
            format().parse(reader.nextString())
        } catch (e: ParseException) {
            null
        }
    }
}
