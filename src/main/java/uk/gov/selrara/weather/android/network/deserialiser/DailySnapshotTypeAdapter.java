/*
 * Builds a DailySnapshot from a JSON response by streaming it with Gson's JsonReader. read walks
 * the outer object and hands the "data" object to readSnapshot. readSnapshot reads the "days"
 * array through readDays, and readDay maps each day's keys onto a DailySnapshotDay. Unknown keys
 * are skipped at every level. The outer "apiResponseTime" is applied only after the whole object
 * is consumed, so it may come before or after "data".
 */
package uk.gov.selrara.weather.android.network.deserialiser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import uk.gov.selrara.weather.android.model.DailySnapshot;
import uk.gov.selrara.weather.android.model.day.DailySnapshotDay;

/**
 * TypeAdapter for the {@link DailySnapshot}
 */
public class DailySnapshotTypeAdapter extends BaseTypeAdapter<DailySnapshot> {

    @Override
    public void write(JsonWriter jsonWriter, DailySnapshot dailySnapshot) {
        /* no-op */
    }

    @Override
    public DailySnapshot read(JsonReader reader) throws IOException {
        reader.beginObject();
        Long apiResponseTime = null;
        DailySnapshot dailySnapshot = null;
        // Keys are matched by name in a loop, so the outer members may arrive in any order.
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "data":
                    // The "data" object is opened and closed here, so readSnapshot sees only the
                    // members inside it.
                    reader.beginObject();
                    dailySnapshot = readSnapshot(reader);
                    reader.endObject();
                    break;
                case "apiResponseTime":
                    apiResponseTime = readLong(reader);
                    break;
                default:
                    // skipValue consumes a whole nested value, including arrays and objects, which
                    // keeps the reader on the next key.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        // With no "data" key this throws NullPointerException. A missing "apiResponseTime" only
        // leaves the time the snapshot was built.
        if (apiResponseTime != null) {
            dailySnapshot.setApiResponseTime(apiResponseTime);
        }
        return dailySnapshot;
    }

    /**
     * Must be called only between the caller's reader calls around "data"..
     */
    private DailySnapshot readSnapshot(JsonReader reader) throws IOException {
        // Any field whose key is missing from "data" keeps whatever the DailySnapshot constructor
        // set.
        DailySnapshot dailySnapshot = new DailySnapshot();
        // There is no endObject here, because hasNext turns false at the closing brace of "data"
        // and the caller consumes that brace.
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "days":
                    // If "days" appears twice, the later list replaces the earlier one.
                    dailySnapshot.setDays(readDays(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        return dailySnapshot;
    }

    private List<DailySnapshotDay> readDays(JsonReader reader) throws IOException {
        List<DailySnapshotDay> days = new ArrayList<>();
        // Gson's beginArray throws IllegalStateException when the next token is not an array. A
        // JSON null here therefore fails, while an empty array gives an empty list.
        reader.beginArray();
        while (reader.hasNext()) {
            days.add(readDay(reader));
        }
        reader.endArray();
        return days;
    }

    private DailySnapshotDay readDay(JsonReader reader) throws IOException {
        DailySnapshotDay dailySnapshotDay = new DailySnapshotDay();
        // Unlike readSnapshot, readDay opens and closes its own object, so readDays can call it
        // once per array element.
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "date":
                    dailySnapshotDay.setDate(readNullableString(reader));
                    break;
                case "night_actual_temp_celsius":
                    dailySnapshotDay.setNightActualTempCelsius(readDouble(reader));
                    break;
                case "day_actual_temp_celsius":
                    dailySnapshotDay.setDayActualTempCelsius(readDouble(reader));
                    break;
                case "night_weather_symbol":
                    dailySnapshotDay.setNightWeatherSymbol(readInteger(reader));
                    break;
                case "day_weather_symbol":
                    dailySnapshotDay.setDayWeatherSymbol(readInteger(reader));
                    break;
                case "sun_will_set":
                    dailySnapshotDay.setSunWillSet(readBoolean(reader));
                    break;
                case "sunset_datetime":
                    dailySnapshotDay.setSunSetDateTime(readNullableString(reader));
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return dailySnapshotDay;
    }
}
