package uk.gov.selrara.weather.android.network.deserialiser;

import java.util.ArrayList;
import java.util.List;

import kb.a_2;
import kb.c_2;

import uk.gov.selrara.weather.android.model.DailySnapshot;
import uk.gov.selrara.weather.android.model.day.DailySnapshotDay;

/**
 * TypeAdapter for the {@link DailySnapshot}
 */
public class DailySnapshotTypeAdapter extends BaseTypeAdapter<DailySnapshot> {

    @Override
    public void write(c_2 jsonWriter, DailySnapshot dailySnapshot) {
        /* no-op */
    }

    /**
     * Keys can arrive in any order. Those other than "data" and "apiResponseTime" go to the
     * default branch.
     */
    @Override
    public DailySnapshot read(a_2 reader) {
        reader.c();
        Long apiResponseTime = null;
        // Stays null when the payload has no "data" key.
        DailySnapshot dailySnapshot = null;
        while (reader.m()) {
            switch (reader.D()) {
                case "data":
                    reader.c();
                    // readSnapshot does not make the surrounding reader calls itself, so the calls
                    // on either side must stay paired with it here.
                    dailySnapshot = readSnapshot(reader);
                    reader.h();
                    break;
                case "apiResponseTime":
                    apiResponseTime = readLong(reader);
                    break;
                default:
                    reader.Z0();
                    break;
            }
        }
        reader.h();

        // With no "data" key this throws NullPointerException. A missing "apiResponseTime" only
        // leaves the stored time null.
        dailySnapshot.setApiResponseTime(apiResponseTime);
        return dailySnapshot;
    }

    /**
     * Must be called only between the caller's reader calls around "data". The DailySnapshot
     * constructor argument is passed through unchanged.
     */
    private DailySnapshot readSnapshot(a_2 reader) {
        DailySnapshot dailySnapshot = new DailySnapshot(2);
        while (reader.m()) {
            switch (reader.D()) {
                case "days":
                    // A repeated "days" key replaces the earlier list rather than appending to it.
                    dailySnapshot.setDays(readDays(reader));
                    break;
                default:
                    reader.Z0();
                    break;
            }
        }
        return dailySnapshot;
    }

    /**
     * Returns an empty list, not null, when the array has no elements.
     */
    private List<DailySnapshotDay> readDays(a_2 reader) {
        List<DailySnapshotDay> days = new ArrayList<>();
        reader.a();
        while (reader.m()) {
            days.add(readDay(reader));
        }
        reader.g();
        return days;
    }

    /**
     * Each field not present in the payload is left at whatever DailySnapshotDay's constructor
     * gives it.
     */
    private DailySnapshotDay readDay(a_2 reader) {
        DailySnapshotDay dailySnapshotDay = new DailySnapshotDay();
        reader.c();
        while (reader.m()) {
            switch (reader.D()) {
                case "date":
                    dailySnapshotDay.setLocalDate(readString(reader));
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
                    dailySnapshotDay.setSunSetDateTime(readDateTime(reader));
                    break;
                default:
                    reader.Z0();
            }
        }
        reader.h();
        return dailySnapshotDay;
    }
}
