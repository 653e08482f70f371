/*
 * Shared reading helpers for the Gson stream adapters below. Each helper consumes exactly one
 * value from the reader and turns a JSON null into null, false or a sentinel instead of throwing,
 * so subclasses can call them inside their own field-by-field loops.
 */
package uk.gov.selrara.weather.android.network.deserialiser;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

abstract class BaseTypeAdapter<T> extends TypeAdapter<T> {

    // Long.MIN_VALUE marks a missing or empty timestamp
    long readTimestamp(JsonReader reader) throws IOException {
        // A JSON null and an empty string both give Long.MIN_VALUE. Any other text is parsed as an
        // ISO date-time to epoch milliseconds, and malformed text throws from the parser.
        String value = readNullableString(reader);
        return value != null && !value.isEmpty() ?
                ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseMillis(value) : Long.MIN_VALUE;
    }

    DateTime parseDateTime(String value) {
        return value != null && !value.isEmpty() ? DateTime.parse(value) : null;
    }

    String readNullableString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else {
            return reader.nextString();
        }
    }

    Long readLong(JsonReader reader) throws IOException {
        return isNull(reader) ? null : reader.nextLong();
    }

    Integer readInteger(JsonReader reader) throws IOException {
        return isNull(reader) ? null : reader.nextInt();
    }

    Double readDouble(JsonReader reader) throws IOException {
        return isNull(reader) ? null : reader.nextDouble();
    }

    boolean readBoolean(JsonReader reader) throws IOException {
        // A JSON null reads as false, so callers cannot tell null from false.
        return !isNull(reader) && reader.nextBoolean();
    }

    /** Consumes a JSON null and says so. */
    private boolean isNull(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return true;
        }
        return false;
    }
}
