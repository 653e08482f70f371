/*
 * Parses a warnings feed into a Warnings object. read opens the top-level object and readWarnings
 * walks its keys. "features" is an array that readFeatures turns into one Warning per element,
 * filling each from its "properties" object via readWarningProperties, while the cache flag and
 * response time go straight onto Warnings. Issue and modification times become epoch milliseconds,
 * validity bounds become DateTime objects, and string arrays are read by readSubRegions.
 */
package uk.gov.selrara.weather.android.network.deserialiser;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.gov.selrara.weather.android.model.warnings.Warning;
import uk.gov.selrara.weather.android.model.warnings.Warnings;

public class WarningTypeAdapter extends BaseTypeAdapter<Warnings> {

    /**
     * Expects the reader at the start of a "properties" object and consumes it through its closing
     * brace.
     */
    private void readWarningProperties(JsonReader reader, Warning warning) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            switch (name) {
                case "issuedDate":
                    // Issued and modified dates are stored as milliseconds, with Long.MIN_VALUE
                    // for null or empty. The validity bounds below become a DateTime, or null when
                    // null or empty.
                    warning.setCreatedDate(readTimestamp(reader));
                    break;
                case "validFromDate":
                    warning.setValidFrom(parseDateTime(readNullableString(reader)));
                    break;
                case "validToDate":
                    warning.setValidTo(parseDateTime(readNullableString(reader)));
                    break;
                case "modifiedDate":
                    warning.setModifiedTime(readTimestamp(reader));
                    break;
                case "warningId":
                    warning.setWarningId(readNullableString(reader));
                    break;
                case "warningUpdateDescription":
                    warning.setWarningUpdateDescription(readNullableString(reader));
                    break;
                case "warningHeadline":
                    warning.setWarningHeadline(readNullableString(reader));
                    break;
                case "warningLevel":
                    warning.setWarningLevel(readNullableString(reader));
                    break;
                case "weatherType":
                    // weatherType and whatToExpect are plain string arrays, so the same array
                    // reader serves them. A JSON null here instead of an array throws from
                    // beginArray.
                    warning.setWeather(readSubRegions(reader));
                    break;
                case "whatToExpect":
                    warning.setWhatToExpect(readSubRegions(reader));
                    break;
                case "warningFurtherDetails":
                    warning.setWarningFurtherDetails(readNullableString(reader));
                    break;
                case "affectedAreas":
                    warning.setAreas(readAffectedAreas(reader));
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Runs inside the object opened by read, which also closes it, so this loop consumes only
     * key/value pairs.
     */
    private Warnings readWarnings(JsonReader reader) throws IOException {
        final Warnings warnings = new Warnings();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            switch (name) {
                case "features":
                    reader.beginArray();
                    warnings.setWarnings(readFeatures(reader));
                    reader.endArray();
                    break;
                case "fromHttpCache":
                    // These two keys are read directly rather than through the null-tolerant
                    // helpers, so a JSON null for either one throws.
                    warnings.setFromHttpCache(reader.nextBoolean());
                    break;
                case "apiResponseTime":
                    warnings.setApiResponseTime(reader.nextLong());
                    break;
                default:
                    reader.skipValue();
            }
        }

        return warnings;
    }

    /**
     * Called between the beginArray and endArray in readWarnings. Every feature object yields a
     * Warning, including one with no "properties" key, which is added with no properties set.
     */
    private List readFeatures(JsonReader reader) throws IOException {
        final List warningsList = new ArrayList<>();

        while (reader.hasNext()) {
            final Warning warning = new Warning();
            reader.beginObject();
            while (reader.hasNext()) {
                final String name = reader.nextName();
                switch (name) {
                    case "properties":
                        readWarningProperties(reader, warning);
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();

            warningsList.add(warning);
        }

        return warningsList;
    }

    /**
     * Each area object contributes its "subRegions" strings to one flat list. For areas
     * [{subRegions:[a,b]},{subRegions:[c]}] the result is [a,b,c], and duplicates across areas are
     * kept.
     */
    private List readAffectedAreas(JsonReader reader) throws IOException {
        final List affectedRegions = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                final String name = reader.nextName();
                switch (name) {
                    case "subRegions":
                        affectedRegions.addAll(readSubRegions(reader));
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();

        return affectedRegions;
    }

    private List readSubRegions(JsonReader reader) throws IOException {
        final List subRegions = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            // Null entries in the array are kept as null elements.
            subRegions.add(readNullableString(reader));
        }
        reader.endArray();

        return subRegions;
    }

    @Override
    public Warnings read(JsonReader reader) throws IOException {
        reader.beginObject();
        final Warnings warnings = readWarnings(reader);
        reader.endObject();

        return warnings;
    }

    @Override
    public void write(JsonWriter out, Warnings value) {}
}
