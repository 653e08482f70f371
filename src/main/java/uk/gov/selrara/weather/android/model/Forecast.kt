/*
 * Models a site forecast that Gson fills from JSON through the SerializedName keys and that can be
 * passed through Android parcels. The parcel constructor and writeToParcel must keep the same
 * field order (issue date, day list, site extra), because a Parcel is read back in the order it
 * was written.
 */
package uk.gov.selrara.weather.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import util.DateStrings
import uk.gov.selrara.weather.android.model.day.ForecastDay

/**
 * Forecast for a site: its issue date, the forecast days and extra site information.
 */
class Forecast() : Parcelable {

    @SerializedName(value = "issued_date")
    var issueDate: String = DateStrings.defaultDate()

    var days: List<ForecastDay> = emptyList()

    @SerializedName(value = "site_extra")
    var siteExtra: SiteExtra? = null

    constructor(parcel: Parcel) : this() {
        // writeToParcel always writes the issue date, so the !! holds for parcels it produced.
        issueDate = parcel.readString()!!
        // Days are rebuilt with ForecastDay.CREATOR, matching writeTypedList below.
        days = parcel.createTypedArrayList(ForecastDay.CREATOR)!!
        siteExtra = parcel.readParcelable(SiteExtra::class.java.classLoader)
    }

    /**
     * Parsing is delegated to DateStrings on the stored string.
     */
    fun getIssueDateInMillis() = DateStrings.parseMillis(issueDate)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(issueDate)
        parcel.writeTypedList(days)
        parcel.writeParcelable(siteExtra, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Forecast> {
        override fun createFromParcel(parcel: Parcel): Forecast {
            return Forecast(parcel)
        }

        override fun newArray(size: Int): Array<Forecast?> {
            return arrayOfNulls(size)
        }
    }
}
