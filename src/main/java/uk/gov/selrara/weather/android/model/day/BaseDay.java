/*
 * Base for a forecast day: a date in epoch milliseconds plus a list of time steps of one
 * subclass-chosen type. Subclasses supply the Parcelable creator for their time steps. The parcel
 * constructor uses that creator to read the list back in the order writeToParcel wrote it, date
 * first and list second.
 */
package uk.gov.selrara.weather.android.model.day;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import uk.gov.selrara.weather.android.model.timestep.BaseTimeStep;
import util.ObjectHelper;

public abstract class BaseDay<T extends BaseTimeStep> implements Parcelable {

    //region VARIABLES

    private long dateMilliseconds;
    private List<T> timeSteps;

    //endregion

    //region CONSTRUCTORS

    BaseDay() {
        // Long.MIN_VALUE marks a day whose date has not been set.
        dateMilliseconds = Long.MIN_VALUE;
    }

    BaseDay(final Parcel in) {
        dateMilliseconds = in.readLong();
        timeSteps = in.createTypedArrayList(getTimeStepsCreator());
    }

    BaseDay(final BaseDay<T> baseDay) {
        // Copies only the date; timeSteps stays null, so hasTimeSteps on the copy returns false.
        dateMilliseconds = baseDay.dateMilliseconds;
    }

    //endregion

    //region METHODS

    @Override
    public boolean equals(final Object object) {
        if (this == object) return true;
        // The getClass comparison means days of different subclasses are never equal, even with
        // the same date and steps.
        if (object == null || getClass() != object.getClass()) return false;

        final BaseDay day = (BaseDay) object;
        return !(!ObjectHelper.equal(dateMilliseconds, day.dateMilliseconds) ||
                !ObjectHelper.equal(timeSteps, day.timeSteps));
    }

    public long getDate() {
        return dateMilliseconds;
    }

    public DateTime getJodaDate(final String timezone) {
        // Joda rejects an unknown zone id with IllegalArgumentException.
        return new DateTime(dateMilliseconds, DateTimeZone.forID(timezone));
    }

    public List<T> getTimeSteps() {
        return timeSteps;
    }

    public DateTime getUtcJodaDate() {
        return new DateTime(dateMilliseconds, DateTimeZone.UTC);
    }

    public boolean hasTimeSteps() {
        // False for both a null list and an empty one.
        return (timeSteps != null && !timeSteps.isEmpty());
    }

    @Override
    public int hashCode() {
        return ObjectHelper.hash(dateMilliseconds, timeSteps);
    }

    public void setDate(final long date) {
        this.dateMilliseconds = date;
    }

    public void setTimeSteps(final List<T> timeSteps) {
        this.timeSteps = timeSteps;
    }

    @Override
    public String toString() {
        return "Day{" +
                "dateMilliseconds=" + dateMilliseconds +
                ", timeSteps=" + timeSteps +
                '}';
    }

    //endregion

    //region PARCEL

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(dateMilliseconds);
        // writeTypedList accepts a null list, which the parcel constructor reads back as null.
        dest.writeTypedList(timeSteps);
    }

    protected abstract Parcelable.Creator<T> getTimeStepsCreator();

    //endregion
}
