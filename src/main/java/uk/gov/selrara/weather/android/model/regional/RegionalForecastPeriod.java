/*
 * Holds one forecast period: start and end times, an optional Day tag and three outlook texts. It
 * moves between Android components as a Parcelable. The private parcel constructor reads values in
 * the order writeToParcel writes them, with the Day last and carried as its constant name. equals
 * and hashCode cover all six fields.
 */
package uk.gov.selrara.weather.android.model.regional;

import util.ObjectHelper;

import android.os.Parcel;
import android.os.Parcelable;

public class RegionalForecastPeriod implements Parcelable {

    private long dateStart;
    private long dateEnd;
    private Day day;
    private String headlineOutlook;
    private String dayOutlook;
    private String nightOutlook;

    public RegionalForecastPeriod() {
    }

    /**
     * Reads two longs, then three strings, then the day name; any change here must be matched in
     * writeToParcel or later values are misread.
     */
    private RegionalForecastPeriod(Parcel in) {
        dateStart = in.readLong();
        dateEnd = in.readLong();
        headlineOutlook = in.readString();
        dayOutlook = in.readString();
        nightOutlook = in.readString();
        // A period with no day was written with a null name and reads back with no day.
        String dayName = in.readString();
        // valueOf expects the constant name, such as DAY_1, not the API string "day1"; a name that
        // matches no constant throws IllegalArgumentException.
        day = dayName == null ? null : Day.valueOf(dayName);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(dateStart);
        parcel.writeLong(dateEnd);
        parcel.writeString(headlineOutlook);
        parcel.writeString(dayOutlook);
        parcel.writeString(nightOutlook);
        // Writes the enum constant's name, which the reading side turns back into a Day with
        // valueOf.
        parcel.writeString(day == null ? null : day.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RegionalForecastPeriod> CREATOR = new Creator<RegionalForecastPeriod>() {
        @Override
        public RegionalForecastPeriod createFromParcel(Parcel in) {
            return new RegionalForecastPeriod(in);
        }

        @Override
        public RegionalForecastPeriod[] newArray(int size) {
            return new RegionalForecastPeriod[size];
        }
    };

    public long getDateStart() {
        return dateStart;
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(long dateEnd) {
        this.dateEnd = dateEnd;
    }

    public Day getDay() {
        return day;
    }

    public void setDay(Day day) {
        this.day = day;
    }

    public String getHeadlineOutlook() {
        return headlineOutlook;
    }

    public void setHeadlineOutlook(String headlineOutlook) {
        this.headlineOutlook = headlineOutlook;
    }

    public String getDayOutlook() {
        return dayOutlook;
    }

    public void setDayOutlook(String dayOutlook) {
        this.dayOutlook = dayOutlook;
    }

    public String getNightOutlook() {
        return nightOutlook;
    }

    public void setNightOutlook(String nightOutlook) {
        this.nightOutlook = nightOutlook;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RegionalForecastPeriod that = (RegionalForecastPeriod) o;
        // day is compared with == because each enum constant exists only once; two periods with no
        // day match on this field.
        return dateStart == that.dateStart && dateEnd == that.dateEnd &&
                day == that.day && ObjectHelper.equal(headlineOutlook, that.headlineOutlook)
                && ObjectHelper.equal(dayOutlook, that.dayOutlook)
                && ObjectHelper.equal(nightOutlook, that.nightOutlook);
    }

    @Override
    public int hashCode() {
        return ObjectHelper.hash(dateStart, dateEnd, day, headlineOutlook, dayOutlook, nightOutlook);
    }

    /**
     * Tags a period as day 1, day 2 or days 3 to 5, and each constant carries the string the API
     * uses for it.
     */
    public enum Day {
        DAY_1("day1"),
        DAY_2("day2"),
        DAY_3_to_5("day3to5");

        private String api;

        Day(String api) {
            this.api = api;
        }

        /**
         * Scans the constants for one whose api string equals the argument, so "day2" gives DAY_2.
         * An unmatched string or null gives null instead of throwing.
         */
        public static Day getFromApi(String api) {
            for (Day day : values()) {
                if (day.api.equals(api)) {
                    return day;
                }
            }

            return null;
        }
    }
}
