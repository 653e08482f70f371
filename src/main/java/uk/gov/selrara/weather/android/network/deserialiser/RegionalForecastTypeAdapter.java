/*
 * Reads a regional forecast object field by field into a RegionalForecast and skips unknown keys.
 * The "periods" value is an object whose keys are day names. readPeriods turns each entry into a
 * RegionalForecastPeriod, reading its start and end with readTimestamp and its outlook texts as
 * nullable strings, then stores the finished list on the forecast.
 */
package uk.gov.selrara.weather.android.network.deserialiser;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.gov.selrara.weather.android.model.regional.RegionalForecast;
import uk.gov.selrara.weather.android.model.regional.RegionalForecastPeriod;

public class RegionalForecastTypeAdapter extends BaseTypeAdapter<RegionalForecast> {

    private void readPeriods(JsonReader reader, RegionalForecast regionalForecast) throws IOException {
        final List<RegionalForecastPeriod> regionalForecastPeriods = new ArrayList<>();

        reader.beginObject();
        while (reader.hasNext()) {
            final RegionalForecastPeriod regionalForecastPeriod = new RegionalForecastPeriod();
            // The key of each entry names its day, so the day is set before the entry's own fields
            // are read.
            regionalForecastPeriod.setDay(RegionalForecastPeriod.Day.getFromApi(reader.nextName()));
            reader.beginObject();
            while (reader.hasNext()) {
                final String name = reader.nextName();
                switch (name) {
                    case "starts_at":
                        regionalForecastPeriod.setDateStart(readTimestamp(reader));
                        break;
                    case "ends_at":
                        regionalForecastPeriod.setDateEnd(readTimestamp(reader));
                        break;
                    case "headline_outlook":
                        regionalForecastPeriod.setHeadlineOutlook(readNullableString(reader));
                        break;
                    case "day_outlook":
                        regionalForecastPeriod.setDayOutlook(readNullableString(reader));
                        break;
                    case "night_outlook":
                        regionalForecastPeriod.setNightOutlook(readNullableString(reader));
                        break;
                    default:
                        // skipValue consumes the whole value, nested objects and arrays included,
                        // so the reader stays positioned at the next key.
                        reader.skipValue();
                }
            }
            reader.endObject();
            // A period whose key getFromApi maps to null is dropped only after its object has been
            // fully consumed, which keeps the reader in step for the next entry. Kept periods stay
            // in JSON order.
            if (regionalForecastPeriod.getDay() != null) {
                regionalForecastPeriods.add(regionalForecastPeriod);
            }
        }
        reader.endObject();
        // An empty "periods" object gives an empty list rather than null.
        regionalForecast.setRegionalForecastPeriods(regionalForecastPeriods);
    }

    @Override
    public RegionalForecast read(JsonReader reader) throws IOException {
        RegionalForecast regionalForecast = new RegionalForecast();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "issue_date":
                    regionalForecast.setIssueDate(readTimestamp(reader));
                    break;
                case "region_name":
                    regionalForecast.setRegionName(readNullableString(reader));
                    break;
                case "periods":
                    // If "periods" is absent, setRegionalForecastPeriods is never called for this
                    // forecast.
                    readPeriods(reader, regionalForecast);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();

        return regionalForecast;
    }

    @Override
    public void write(JsonWriter out, RegionalForecast value) {}
}
