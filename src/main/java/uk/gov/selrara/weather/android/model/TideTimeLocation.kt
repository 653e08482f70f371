/*
 * A named point with a distance and coordinates, passed between Android components as a
 * Parcelable.
 */
package uk.gov.selrara.weather.android.model

import android.os.Parcel
import android.os.Parcelable

class TideTimeLocation() : Parcelable {
    var name : String = ""
    var distance : Double = 0.0
    var latitude : Double = 0.0
    var longitude : Double = 0.0

    /**
     * The read order must match writeToParcel exactly: three doubles, then the name. Changing one
     * side without the other misreads every field.
     */
    constructor(parcel: Parcel) : this() {
        distance = parcel.readDouble()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        // toString turns a null string from the parcel into the text "null" instead of failing.
        name = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(distance)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TideTimeLocation> {
        override fun createFromParcel(parcel: Parcel): TideTimeLocation {
            return TideTimeLocation(parcel)
        }

        override fun newArray(size: Int): Array<TideTimeLocation?> {
            return arrayOfNulls(size)
        }
    }

}
