/*
 * Concrete hourly time step that adds no fields of its own, so its parcel layout is exactly the
 * base one. Its CREATOR rebuilds instances through the private Parcel constructor. Its
 * with-methods call the base setters and return this, so a chain like new
 * HourlySnapshotTimeStep().withDateTimeStart(t).withWeatherSymbol(s) fills one object in place.
 */
package uk.gov.selrara.weather.android.model.timestep;

import android.os.Parcel;

public class HourlySnapshotTimeStep extends BaseTimeStep {

    /**
     * Reconstruct the object from a parcel.
     */
    public static final Creator<HourlySnapshotTimeStep> CREATOR = new Creator<HourlySnapshotTimeStep>() {

        @Override
        public HourlySnapshotTimeStep createFromParcel(Parcel source) {
            // Delegates to the private constructor, which reads fields in the base-class order.
            return new HourlySnapshotTimeStep(source);
        }

        @Override
        public HourlySnapshotTimeStep[] newArray(int size) {
            return new HourlySnapshotTimeStep[size];
        }
    };

    @Override
    public String toString() {
        return "HourlySnapshotTimeStep{" + super.toString() + '}';
    }

    /**
     * Mutates this instance rather than copying it, so every reference to the same step sees the
     * change.
     */
    public HourlySnapshotTimeStep withActualTempCelsius(double actualTempCelsius) {
        setActualTempCelsius(actualTempCelsius);
        return this;
    }

    public HourlySnapshotTimeStep withDateTimeStart(long dateTimeStart) {
        setDateTimeStart(dateTimeStart);
        return this;
    }

    public HourlySnapshotTimeStep withPrecipitationProbability(String precipitationProbability) {
        setPrecipitationProbability(precipitationProbability);
        return this;
    }

    public HourlySnapshotTimeStep withPrecipitationProbabilityValue(int precipitationProbabilityValue) {
        setPrecipitationProbabilityValue(precipitationProbabilityValue);
        return this;
    }

    public HourlySnapshotTimeStep withWeatherSymbol(int weatherSymbol) {
        setWeatherSymbol(weatherSymbol);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nothing beyond the base fields, matching the constructor that only calls
        // super(data).
        super.writeToParcel(dest, flags);
    }

    private HourlySnapshotTimeStep(Parcel data) {
        super(data);
    }

    public HourlySnapshotTimeStep() {
        // Leaves every field at the base sentinel values until the setters or with-methods fill
        // them.
        super();
    }
}
