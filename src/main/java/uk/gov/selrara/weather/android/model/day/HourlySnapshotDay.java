/*
 * Concrete day whose time steps are hourly snapshots; it rebuilds itself from a parcel through
 * CREATOR and tells the base class to use the time-step CREATOR when reading its list.
 */
package uk.gov.selrara.weather.android.model.day;

import android.os.Parcel;
import android.os.Parcelable;

import uk.gov.selrara.weather.android.model.timestep.HourlySnapshotTimeStep;

/**
 * A forecast day made of hourly snapshot time steps.
 */
public class HourlySnapshotDay extends BaseDay<HourlySnapshotTimeStep> {

    public static final Creator<HourlySnapshotDay> CREATOR = new Creator<HourlySnapshotDay>() {
        @Override
        public HourlySnapshotDay createFromParcel(final Parcel in) {
            return new HourlySnapshotDay(in);
        }

        @Override
        public HourlySnapshotDay[] newArray(final int size) {
            return new HourlySnapshotDay[size];
        }
    };

    //region CONSTRUCTORS

    public HourlySnapshotDay() {
        super();
    }

    /**
     * Private so parcels are read only through CREATOR, which passes the parcel to the base
     * constructor.
     */
    private HourlySnapshotDay(final Parcel in) {
        super(in);
    }

    //endregion

    //region METHODS

    @Override
    protected Creator<HourlySnapshotTimeStep> getTimeStepsCreator() {
        return HourlySnapshotTimeStep.CREATOR;
    }

    //endregion
}
