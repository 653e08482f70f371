/*
 * Holds one region's forecast, made of an issue date, a region name and a list of periods, and
 * moves between Android components as a Parcelable. The parcel constructor reads the fields in the
 * same order writeToParcel writes them. The period list goes through
 * RegionalForecastPeriod.CREATOR on the way back in. equals and hashCode cover all three fields.
 */
package uk.gov.selrara.weather.android.model.regional;

import util.ObjectHelper;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RegionalForecast implements Parcelable {

    private long issueDate;
    private String regionName;
    private List<RegionalForecastPeriod> regionalForecastPeriods;

    public RegionalForecast() {
    }

    /**
     * Must read a long, a string and then the typed list exactly as writeToParcel writes them; a
     * change of order on either side would misread the parcel.
     */
    protected RegionalForecast(Parcel in) {
        issueDate = in.readLong();
        regionName = in.readString();
        regionalForecastPeriods = in.createTypedArrayList(RegionalForecastPeriod.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(issueDate);
        parcel.writeString(regionName);
        // writeTypedList hands each period to that period's own writeToParcel, which the CREATOR
        // used on reading reverses.
        parcel.writeTypedList(regionalForecastPeriods);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RegionalForecast> CREATOR = new Creator<RegionalForecast>() {
        @Override
        public RegionalForecast createFromParcel(Parcel in) {
            return new RegionalForecast(in);
        }

        @Override
        public RegionalForecast[] newArray(int size) {
            return new RegionalForecast[size];
        }
    };

    public long getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(long issueDate) {
        this.issueDate = issueDate;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    /**
     * Replaces a null list with an empty one and keeps it, so callers never get null and can add
     * periods to the returned list.
     */
    public List<RegionalForecastPeriod> getRegionalForecastPeriods() {
        if (regionalForecastPeriods == null) {
            regionalForecastPeriods = new ArrayList<>();
        }
        return regionalForecastPeriods;
    }

    public void setRegionalForecastPeriods(List<RegionalForecastPeriod> regionalForecastPeriods) {
        this.regionalForecastPeriods = regionalForecastPeriods;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain
        // RegionalForecast.
        if (o == null || getClass() != o.getClass()) return false;
        RegionalForecast that = (RegionalForecast) o;
        return issueDate == that.issueDate &&
                ObjectHelper.equal(regionName, that.regionName) &&
                ObjectHelper.equal(regionalForecastPeriods, that.regionalForecastPeriods);
    }

    @Override
    public int hashCode() {
        return ObjectHelper.hash(issueDate, regionName, regionalForecastPeriods);
    }
}
