/*
 * Wraps one optional beach value so it can be passed between Android components as a Parcelable.
 */
package uk.gov.selrara.weather.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class SiteExtra() : Parcelable {

    @SerializedName("beach_normal")
    var beachNormal: Double? = null

    /**
     * readValue and writeValue store a type tag with the value, so a null beachNormal survives the
     * round trip; the as? cast gives null for anything that is not a Double.
     */
    constructor(parcel: Parcel) : this() {
        beachNormal = parcel.readValue(Double::class.java.classLoader) as? Double
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(beachNormal)
    }

    /**
     * Naming the companion CREATOR gives SiteExtra the static CREATOR field that Android uses to
     * rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<SiteExtra> {
        override fun createFromParcel(parcel: Parcel): SiteExtra {
            return SiteExtra(parcel)
        }

        override fun newArray(size: Int): Array<SiteExtra?> {
            return arrayOfNulls(size)
        }
    }
}
