/*
 * Describes one nearby location result with its distance, source, time zone and beach value, and
 * converts it into a MetLocation for use elsewhere.
 */
package uk.gov.selrara.weather.android.model

import android.annotation.SuppressLint
import com.google.gson.annotations.SerializedName

@SuppressLint("unused")
class NearbyLocation {
    lateinit var geohash: String
    @SerializedName("nearest_geohash")
    lateinit var nearestGeohash: String
    lateinit var name: String
    var area: String? = null
    var region: String? = null
    var distance: Double = 0.0
    var type: String? = null
    var domestic: Boolean = false
    lateinit var source: String
    @SerializedName("olson_time_zone")
    lateinit var olsonTimeZone: String
    @SerializedName("beach_normal")
    var beachNormal: Double? = null

    /**
     * No coordinates are copied, so latitude and longitude come only from decoding geohash in its
     * setter; area fills both area and unitaryAuthority, a null type becomes "Unknown", and
     * distance, region, domestic, source, time zone and beachNormal are dropped.
     */
    fun asMetLocation(): MetLocation = MetLocation().apply {
        nearestGeohash = this@NearbyLocation.nearestGeohash
        geohash = this@NearbyLocation.geohash
        name = this@NearbyLocation.name
        area = this@NearbyLocation.area
        type = this@NearbyLocation.type ?: "Unknown"
        unitaryAuthority = this@NearbyLocation.area
    }
}
