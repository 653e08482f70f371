package uk.gov.selrara.weather.android.network.deserialiser;

import java.util.ArrayList;
import java.util.List;

import kb.a_2;
import kb.c_2;

import uk.gov.selrara.weather.android.model.HourlySnapshot;
import uk.gov.selrara.weather.android.model.day.ForecastDay;
import uk.gov.selrara.weather.android.model.timestep.ForecastTimeStep;

public class HourlySnapshotTypeAdapter extends BaseTypeAdapter<HourlySnapshot> {

    @Override
    public void write(c_2 jsonWriter, HourlySnapshot hourlySnapshot) {
        /* no-op */
    }

    /**
     * Keys can arrive in any order, with unrecognised ones going to the default branch. The
     * adapter writes nothing, so it works in the read direction only.
     */
    @Override
    public HourlySnapshot read(a_2 reader) {
        HourlySnapshot snapshot;
        Long apiResponseTime = null;
        reader.c();
        // Stays null if "data" never appears.
        HourlySnapshot hourlySnapshot = null;
        while (reader.m()) {
            switch (reader.D()) {
                case "data":
                    reader.c();
                    hourlySnapshot = readSnapshot(reader);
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

        snapshot = hourlySnapshot;
        // A response without "data" throws NullPointerException here. A missing "apiResponseTime"
        // leaves the stored time null.
        snapshot.setApiResponseTime(apiResponseTime);
        return snapshot;
    }

    /**
     * The caller makes the reader calls on either side of this method, so it must not repeat them.
     * A repeated key overwrites the earlier value.
     */
    private HourlySnapshot readSnapshot(a_2 reader) {
        HourlySnapshot hourlySnapshot = new HourlySnapshot(1);
        while (reader.m()) {
            switch (reader.D()) {
                case "weather_summary":
                    hourlySnapshot.setWeatherSummary(readString(reader));
                    break;
                case "days":
                    hourlySnapshot.setDays(readForecastDays(reader));
                    break;
                case "precipitation_probability_threshold":
                    hourlySnapshot.setPrecipitationProbabilityThreshold(readInteger(reader));
                    break;
                default:
                    reader.Z0();
                    break;
            }
        }
        return hourlySnapshot;
    }

    /**
     * The list order follows the payload. An empty array gives an empty list.
     */
    private List<ForecastDay> readForecastDays(a_2 reader) {
        List<ForecastDay> forecastDays = new ArrayList<>();
        reader.a();
        while (reader.m()) {
            forecastDays.add(readForecastDay(reader));
        }
        reader.g();
        return forecastDays;
    }

    private ForecastDay readForecastDay(a_2 reader) {
        ForecastDay forecastDay = new ForecastDay();
        reader.c();
        while (reader.m()) {
            switch (reader.D()) {
                case "date":
                    forecastDay.setDate(readString(reader));
                    break;
                // The reader calls for the array are made here rather than in readTimeSteps, which
                // expects to be called between them.
                case "time_steps":
                    reader.a();
                    forecastDay.setTimeSteps(readTimeSteps(reader));
                    reader.g();
                    break;
                default:
                    reader.Z0();
                    break;
            }
        }
        reader.h();
        return forecastDay;
    }

    /**
     * Each element is read as one ForecastTimeStep. Absent fields keep their constructor defaults,
     * and unknown keys go to the default branch.
     */
    private List<ForecastTimeStep> readTimeSteps(a_2 reader) {
        List<ForecastTimeStep> timeSteps = new ArrayList<>();
        while (reader.m()) {
            ForecastTimeStep timeStep = new ForecastTimeStep();
            reader.c();
            while (reader.m()) {
                switch (reader.D()) {
                    case "datetime_start":
                        timeStep.setDateTimeStart(readString(reader));
                        break;
                    case "datetime_end":
                        timeStep.setDateTimeEnd(readString(reader));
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
                    // The integer and string forms of precipitation probability are read from
                    // separate keys and set independently. Neither one is derived from the other.
                    case "precipitation_probability_value":
                        timeStep.setPrecipitationProbabilityValue(readInteger(reader));
                        break;
                    case "precipitation_probability":
                        timeStep.setPrecipitationProbability(readString(reader));
                        break;
                    default:
                        reader.Z0();
                        break;
                }
            }
            // The step is added before the closing reader call, so the list keeps the payload
            // order.
            timeSteps.add(timeStep);
            reader.h();
        }
        return timeSteps;
    }
}
