/*
 * Holds one forecast time step (start and end instants, actual and feels-like temperatures,
 * precipitation probability as text and as an int, and a weather symbol code) and moves it through
 * an Android Parcel. writeToParcel and the Parcel constructor must use the same field order, and
 * subclasses supply the CREATOR that calls that constructor. The no-arg constructor fills each
 * numeric field with a sentinel minimum. Validity checks pass temperatures to TempValidator and
 * test the probability text for null or empty.
 */
package uk.gov.selrara.weather.android.model.timestep;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Strings;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import util.ObjectHelper;
import uk.gov.selrara.weather.android.utils.TempValidator;

public abstract class BaseTimeStep implements Parcelable {

    /**
     * Read by the Joda getters as milliseconds since the epoch, so start and end are absolute
     * instants.
     */
    private long dateTimeStart;
    private long dateTimeEnd;
    private double actualTempCelsius;
    private double feelsLikeTempCelsius;
    private String precipitationProbability;
    private int precipitationProbabilityValue;
    private int weatherSymbol;

    /* package */ BaseTimeStep() {
        // Each numeric field starts at its type's minimum, or at negative infinity for the
        // doubles, so a field never set still differs from a real zero; precipitationProbability
        // alone stays null.
        dateTimeStart = Long.MIN_VALUE;
        dateTimeEnd = Long.MIN_VALUE;

        actualTempCelsius = Double.NEGATIVE_INFINITY;
        feelsLikeTempCelsius = Double.NEGATIVE_INFINITY;

        precipitationProbabilityValue = Integer.MIN_VALUE;
        weatherSymbol = Integer.MIN_VALUE;
    }

    /**
     * Reads in exactly the order writeToParcel writes: two longs, two doubles, a string, then two
     * ints. Changing one side without the other shifts every later value.
     */
    BaseTimeStep(Parcel data) {
        dateTimeStart = data.readLong();
        dateTimeEnd = data.readLong();

        actualTempCelsius = data.readDouble();
        feelsLikeTempCelsius = data.readDouble();

        precipitationProbability = data.readString();
        precipitationProbabilityValue = data.readInt();

        weatherSymbol = data.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }

        // Because runtime classes are compared, two different subclasses with identical fields are
        // never equal.
        if (otherObject == null || getClass() != otherObject.getClass()) {
            return false;
        }

        BaseTimeStep otherTimeStep = (BaseTimeStep) otherObject;

        // Compares the same seven fields that hashCode hashes. Adding a field means updating both
        // of these, plus writeToParcel and the Parcel constructor.
        return ObjectHelper.equal(dateTimeStart, otherTimeStep.dateTimeStart)
               && ObjectHelper.equal(dateTimeEnd, otherTimeStep.dateTimeEnd)
               && ObjectHelper.equal(actualTempCelsius, otherTimeStep.actualTempCelsius)
               && ObjectHelper.equal(feelsLikeTempCelsius, otherTimeStep.feelsLikeTempCelsius)
               && ObjectHelper.equal(weatherSymbol, otherTimeStep.weatherSymbol)
               && ObjectHelper.equal(precipitationProbabilityValue, otherTimeStep.precipitationProbabilityValue)
               && ObjectHelper.equal(precipitationProbability, otherTimeStep.precipitationProbability);
    }

    public double getActualTempCelsius() {
        return actualTempCelsius;
    }

    public long getDateTimeEnd() {
        return dateTimeEnd;
    }

    public long getDateTimeStart() {
        return dateTimeStart;
    }

    public double getFeelsLikeTempCelsius() {
        return feelsLikeTempCelsius;
    }

    public org.joda.time.DateTime getJodaTimeStart(String timeZone) {
        // DateTimeZone.forID expects a zone ID string; Joda throws IllegalArgumentException for an
        // ID it does not recognise.
        return new DateTime(dateTimeStart, DateTimeZone.forID(timeZone));
    }

    public org.joda.time.DateTime getJodaUtcTimeEnd() {
        return new DateTime(dateTimeEnd, DateTimeZone.UTC);
    }

    public org.joda.time.DateTime getJodaUtcTimeStart() {
        return new DateTime(dateTimeStart, DateTimeZone.UTC);
    }

    public String getPrecipitationProbability() {
        return precipitationProbability;
    }

    public int getPrecipitationProbabilityValue() {
        return precipitationProbabilityValue;
    }

    public int getWeatherSymbol() {
        return weatherSymbol;
    }

    @Override
    public int hashCode() {
        return ObjectHelper.hash(dateTimeStart, dateTimeEnd, actualTempCelsius, feelsLikeTempCelsius,
                precipitationProbability, precipitationProbabilityValue, weatherSymbol);
    }

    public boolean isActualTempTempValid() {
        // TempValidator decides whether the default negative infinity counts as valid.
        return TempValidator.isValid(getActualTempCelsius());
    }

    public boolean isFeelsLikeTempValid() {
        return TempValidator.isValid(getFeelsLikeTempCelsius());
    }

    public boolean isPrecipitationProbabilityValid() {
        // Only the text form is checked, so a step with precipitationProbabilityValue set but no
        // text reports invalid.
        return !Strings.isNullOrEmpty(getPrecipitationProbability());
    }

    public void setActualTempCelsius(double actualTempCelsius) {
        this.actualTempCelsius = actualTempCelsius;
    }

    public void setDateTimeEnd(long dateTimeEnd) {
        this.dateTimeEnd = dateTimeEnd;
    }

    public void setDateTimeStart(long dateTimeStart) {
        this.dateTimeStart = dateTimeStart;
    }

    public void setFeelsLikeTempCelsius(double feelsLikeTempCelsius) {
        this.feelsLikeTempCelsius = feelsLikeTempCelsius;
    }

    public void setPrecipitationProbability(String precipitationProbability) {
        this.precipitationProbability = precipitationProbability;
    }

    public void setPrecipitationProbabilityValue(int precipitationProbabilityValue) {
        this.precipitationProbabilityValue = precipitationProbabilityValue;
    }

    public void setWeatherSymbol(int weatherSymbol) {
        this.weatherSymbol = weatherSymbol;
    }

    @Override
    public String toString() {
        // Unlike the other fields, precipitationProbabilityValue is printed inside single quotes.
        return "dateTimeStart=" + dateTimeStart
               + ", dateTimeEnd=" + dateTimeEnd
               + ", actualTempCelsius=" + actualTempCelsius
               + ", feelsLikeTempCelsius=" + feelsLikeTempCelsius
               + ", precipitationProbability=" + precipitationProbability
               + ", precipitationProbabilityValue='" + precipitationProbabilityValue + '\''
               + ", weatherSymbol=" + weatherSymbol;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. The flags argument is not used.
        dest.writeLong(dateTimeStart);
        dest.writeLong(dateTimeEnd);

        dest.writeDouble(actualTempCelsius);
        dest.writeDouble(feelsLikeTempCelsius);

        dest.writeString(precipitationProbability);
        dest.writeInt(precipitationProbabilityValue);

        dest.writeInt(weatherSymbol);
    }
}
