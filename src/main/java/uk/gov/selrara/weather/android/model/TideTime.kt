/*
 * A tide event with its time string, event label and height, passed between Android components as
 * a Parcelable. Its time string is parsed to milliseconds and then formatted for display.
 */
package uk.gov.selrara.weather.android.model

import util.DateStrings
import utils.DateUtils

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

class TideTime() : Parcelable {
    var dateTime: String? = null
    lateinit var event: String
    var height: Double? = null

    /**
     * Reads fields in the same order writeToParcel writes them; if event is null in the parcel,
     * the !! throws.
     */
    constructor(parcel: Parcel) : this() {
        dateTime = parcel.readString()
        event = parcel.readString()!!
        // writeValue and readValue carry a null height through as null, which readDouble could
        // not.
        height = parcel.readValue(Double::class.java.classLoader) as? Double
    }

    /**
     * Depends on dateTime being set and in the form DateStrings.parseMillis accepts.
     */
    fun getDateTimeInMillis(): Long {
        return DateStrings.parseMillis(dateTime)
    }

    fun getFormattedDateTime(context: Context?): String {
        return DateUtils.formatDateTimeHourMinute(context, getDateTimeInMillis())
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dateTime)
        parcel.writeString(event)
        parcel.writeValue(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TideTime> {
        override fun createFromParcel(parcel: Parcel): TideTime {
            return TideTime(parcel)
        }

        override fun newArray(size: Int): Array<TideTime?> {
            return arrayOfNulls(size)
        }
    }

}
