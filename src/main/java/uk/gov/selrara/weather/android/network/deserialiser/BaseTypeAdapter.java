package uk.gov.selrara.weather.android.network.deserialiser;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.i_2;

/**
 * Base for read-only Gson adapters, with helpers that treat JSON null and empty strings as absent
 * values.
 */
abstract class BaseTypeAdapter<T> extends TypeAdapter<T> {

    // Long.MIN_VALUE marks a missing or empty timestamp
    long readTimestamp(JsonReader reader) throws IOException {
        String value = readNullableString(reader);
        return value != null && !value.isEmpty() ?
                i_2.c().x().h(value) : Long.MIN_VALUE;
    }

    /**
     * Returns null for a null or empty string; any other malformed text makes DateTime.parse
     * throw.
     */
    DateTime parseDateTime(String value) {
        return value != null && !value.isEmpty() ? DateTime.parse(value) : null;
    }

    /**
     * Consumes a JSON null token so the reader advances past it; otherwise reads the value as a
     * string.
     */
    String readNullableString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else {
            return reader.nextString();
        }
    }
}
