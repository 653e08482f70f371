/*
 * Holds one forecast location that can be built empty, copied from another instance, or rebuilt
 * from a Parcel and written back in the same field order. Assigning geohash decodes it through
 * GeoHashUtils and overwrites latitude and longitude, so any later assignment to the coordinates
 * replaces the decoded values. The type checks compare type against the companion constants, and
 * formattedLocationName joins name and area for display.
 */
package uk.gov.selrara.weather.android.model

import utils.TemperatureFormatter
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

open class MetLocation() : Parcelable {

    var isCurrentLocation: Boolean = false
    /**
     * Every assignment through this property, including those in both secondary constructors,
     * re-derives latitude and longitude from the new geohash.
     */
    open var geohash: String = ""
        set(geoHash) {
            field = geoHash
            decodeCoordinates(geoHash)
        }
    var name: String = ""
    @SerializedName("nearest_geohash")
    var nearestGeohash: String? = null
    var area: String? = null
    var type: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var position: Int = 0
    private var domestic: Boolean = false
    @SerializedName("unitary_authority")
    var unitaryAuthority: String? = null

    /**
     * geohash is copied first so that the copied latitude and longitude then replace the decoded
     * ones; nearestGeohash, domestic and isCurrentLocation are not copied and keep their defaults.
     */
    constructor(other: MetLocation) : this() {
        geohash = other.geohash
        name = other.name
        area = other.area
        type = other.type
        latitude = other.latitude
        longitude = other.longitude
        position = other.position
        unitaryAuthority = other.unitaryAuthority
    }

    /**
     * Reads must follow the exact order used by writeToParcel; latitude and longitude are read
     * after geohash, so the stored values replace the decoded ones.
     */
    constructor(parcel: Parcel) : this() {
        nearestGeohash = parcel.readString()
        geohash = parcel.readString().toString()
        name = parcel.readString().toString()
        area = parcel.readString()
        type = parcel.readString()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        position = parcel.readInt()
        unitaryAuthority = parcel.readString()
        domestic = parcel.readByte() != 0.toByte()
    }

    /**
     * The Location gets an empty provider string and only latitude and longitude; accuracy, time
     * and altitude stay unset.
     */
    fun asAndroidLocation(): Location {
        return Location("").apply {
            latitude = this@MetLocation.latitude
            longitude = this@MetLocation.longitude
        }
    }

    /**
     * Each coordinate is rounded HALF_UP to LATLON_PRECISION decimal places, e.g. a decoded
     * latitude of 51.50736 becomes 51.5074.
     */
    fun decodeCoordinates(geohash: String) {
        val decodedLatLon = GeoHashUtils.decode(geohash)
        latitude = BigDecimal.valueOf(decodedLatLon.lat)
                .setScale(LATLON_PRECISION, RoundingMode.HALF_UP).toDouble()
        longitude = BigDecimal.valueOf(decodedLatLon.lon)
                .setScale(LATLON_PRECISION, RoundingMode.HALF_UP).toDouble()
    }

    override fun describeContents(): Int {
        return 0
    }

    @Suppress("MemberVisibilityCanBePrivate")
    val formattedLocationName: String
        get() = if (TextUtils.isEmpty(area)) {
            name
        } else {
            String.format(Locale.ENGLISH, "%s (%s)", name, area)
        }

    /**
     * All three type checks are case-sensitive exact matches, and a null type gives false.
     */
    fun isBeach(): Boolean = type == BEACH_TYPE

    fun isMountainRegion(): Boolean = type.equals(MOUNTAIN_TYPE)

    fun isSummit(): Boolean = type.equals(SUMMIT_TYPE)

    fun shouldUpgradeLocationName(): Boolean = name.contains(",")

    /**
     * The split result must have at least two entries, or indexing throws; entry 1 may leave area
     * null.
     */
    fun setNameAreaFromAddress(address: String) {
        val nameArea = TemperatureFormatter.splitAddress(address)
        name = nameArea[0].toString()
        area = nameArea[1]
    }

    /**
     * The write order here is the read order the Parcel constructor expects; domestic is stored as
     * one byte, 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nearestGeohash)
        parcel.writeString(geohash)
        parcel.writeString(name)
        parcel.writeString(area)
        parcel.writeString(type)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeInt(position)
        parcel.writeString(unitaryAuthority)
        parcel.writeByte(if (domestic) 1 else 0)
    }

    companion object {
        private const val LATLON_PRECISION = 4
        const val BEACH_TYPE = "Beaches"
        const val MOUNTAIN_TYPE = "mountain"
        const val SUMMIT_TYPE = "Summits"
        @JvmField
        val CREATOR: Parcelable.Creator<MetLocation> = object : Parcelable.Creator<MetLocation> {
            override fun createFromParcel(parcel: Parcel): MetLocation {
                return MetLocation(parcel)
            }

            override fun newArray(size: Int): Array<MetLocation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
