/*
 * Builds an HourlySnapshot from a JSON response by streaming it with Gson's JsonReader. read takes
 * the outer object, and readSnapshot reads the summary, the precipitation threshold and the "days"
 * array. readForecastDays turns each day into a ForecastDay, and readForecastDay hands its
 * "time_steps" array to readTimeSteps, which fills one ForecastTimeStep per element. Unknown keys
 * are skipped at every level. The outer "apiResponseTime" is applied once the outer object is
 * fully read, so its position relative to "data" does not matter.
 */
package uk.gov.selrara.weather.android.network.deserialiser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import uk.gov.selrara.weather.android.model.HourlySnapshot;
import uk.gov.selrara.weather.android.model.day.ForecastDay;
import uk.gov.selrara.weather.android.model.timestep.ForecastTimeStep;

public class HourlySnapshotTypeAdapter extends BaseTypeAdapter<HourlySnapshot> {

    @Override
    public void write(JsonWriter jsonWriter, HourlySnapshot hourlySnapshot) {
        /* no-op */
    }

    @Override
    public HourlySnapshot read(JsonReader reader) throws IOException {
        // This stays null unless the key is present, which lets the check after the loop tell a
        // missing time apart from a read one.
        Long apiResponseTime = null;
        reader.beginObject();
        HourlySnapshot hourlySnapshot = null;
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "data":
                    // The "data" braces are consumed here, and readSnapshot only loops over the
                    // members between them.
                    reader.beginObject();
                    hourlySnapshot = readSnapshot(reader);
                    reader.endObject();
                    break;
                case "apiResponseTime":
                    apiResponseTime = readLong(reader);
                    break;
                default:
                    // Skipping the whole value keeps the reader aligned when unexpected keys or
                    // nested structures appear.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        // A response without "data" throws NullPointerException here. A missing "apiResponseTime"
        // leaves the time the snapshot was built.
        if (apiResponseTime != null) {
            hourlySnapshot.setApiResponseTime(apiResponseTime);
        }
        return hourlySnapshot;
    }

    private HourlySnapshot readSnapshot(JsonReader reader) throws IOException {
        // Fields whose keys are absent keep the HourlySnapshot constructor's values, and a
        // repeated key overwrites the earlier value.
        HourlySnapshot hourlySnapshot = new HourlySnapshot();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "weather_summary":
                    hourlySnapshot.setWeatherSummary(readNullableString(reader));
                    break;
                case "days":
                    hourlySnapshot.setDays(readForecastDays(reader));
                    break;
                case "precipitation_probability_threshold":
                    hourlySnapshot.setPrecipitationProbabilityThreshold(readInteger(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        return hourlySnapshot;
    }

    private List<ForecastDay> readForecastDays(JsonReader reader) throws IOException {
        List<ForecastDay> forecastDays = new ArrayList<>();
        // readForecastDays opens and closes its own array. For example, "days": [{...}, {...}]
        // yields two ForecastDay objects in JSON order.
        reader.beginArray();
        while (reader.hasNext()) {
            forecastDays.add(readForecastDay(reader));
        }
        reader.endArray();
        return forecastDays;
    }

    private ForecastDay readForecastDay(JsonReader reader) throws IOException {
        ForecastDay forecastDay = new ForecastDay();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "date":
                    forecastDay.setDate(readNullableString(reader));
                    break;
                case "time_steps":
                    // The "time_steps" brackets are consumed here because readTimeSteps only loops
                    // over the elements. Any other caller of readTimeSteps must wrap it in the
                    // same beginArray and endArray pair.
                    reader.beginArray();
                    forecastDay.setTimeSteps(readTimeSteps(reader));
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return forecastDay;
    }

    private List<ForecastTimeStep> readTimeSteps(JsonReader reader) throws IOException {
        List<ForecastTimeStep> timeSteps = new ArrayList<>();
        // hasNext turns false at the array's closing bracket, which is left for readForecastDay to
        // consume.
        while (reader.hasNext()) {
            // A new ForecastTimeStep is created for each element, so values from one step never
            // carry into the next.
            ForecastTimeStep timeStep = new ForecastTimeStep();
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "datetime_start":
                        timeStep.setDateTimeStart(readNullableString(reader));
                        break;
                    case "datetime_end":
                        timeStep.setDateTimeEnd(readNullableString(reader));
                        break;
                    case "weather_symbol":
                        timeStep.setWeatherSymbol(readInteger(reader));
                        break;
                    case "feels_like_temp_celsius":
                        timeStep.setFeelsLikeTempCelsius(readDouble(reader));
                        break;
                    case "actual_temp_celsius":
                        timeStep.setActualTempCelsius(readDouble(reader));
                        break;
                    // The precipitation probability arrives as two separate keys: a number read as
                    // an integer and a text form read as a nullable string. Each is set
                    // independently.
                    case "precipitation_probability_value":
                        timeStep.setPrecipitationProbabilityValue(readInteger(reader));
                        break;
                    case "precipitation_probability":
                        timeStep.setPrecipitationProbability(readNullableString(reader));
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            // The step is added before its closing brace is consumed. Because the list holds the
            // same object, the result is the same as adding it afterwards.
            timeSteps.add(timeStep);
            reader.endObject();
        }
        return timeSteps;
    }
}
