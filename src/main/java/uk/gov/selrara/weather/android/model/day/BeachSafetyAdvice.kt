/*
 * Holds beach safety advice, made of an alert flag, a text and a list of points, which Gson fills
 * from the JSON keys named on the fields. It can also travel in an Android Parcel. The parcel
 * constructor reads the three fields in the same order that writeToParcel writes them.
 */
package uk.gov.selrara.weather.android.model.day

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

class BeachSafetyAdvice() : Parcelable {

    var alert: Boolean = false

    @SerializedName("forecast_table_text")
    var forecastTableText = ""

    /**
     * This field is lateinit, so reading pointsMarkdown or writing to a parcel before it is set
     * throws.
     */
    @SerializedName("forecast_table_points")
    lateinit var forecastTablePoints: List<String>

    constructor(parcel: Parcel) : this() {
        alert = parcel.readByte() != 0.toByte()
        forecastTableText = parcel.readString()!!
        forecastTablePoints = parcel.createStringArrayList()!!
    }

    /**
     * Each point becomes a bullet line, and the text ends in a newline. For example, ["A","B"]
     * gives "* A\n* B\n", and an empty list gives just "\n".
     */
    val pointsMarkdown: String get() = forecastTablePoints.joinToString(separator = "\n", transform = { "* $it" }) + "\n"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (alert) 1 else 0)
        parcel.writeString(forecastTableText)
        parcel.writeStringList(forecastTablePoints)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up to
     * rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<BeachSafetyAdvice> {
        override fun createFromParcel(parcel: Parcel): BeachSafetyAdvice {
            return BeachSafetyAdvice(parcel)
        }

        override fun newArray(size: Int): Array<BeachSafetyAdvice?> {
            return arrayOfNulls(size)
        }
    }
}
