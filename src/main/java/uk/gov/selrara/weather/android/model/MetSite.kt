/*
 * Describes one site as mapped from JSON, including its links, time zone and region identifiers,
 * and converts it into a MetLocation. The lateinit fields throw if read before they are set.
 */
package uk.gov.selrara.weather.android.model

import com.google.gson.annotations.SerializedName
import java.util.Locale

class MetSite {
    lateinit var geohash: String
    lateinit var name: String
    var type: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    @SerializedName("unitary_authority")
    var unitaryAuthority: String? = null
    lateinit var links: MetSiteLinks
    lateinit var timezone: String
    @SerializedName("region_id")
    var regionId: String? = null
    @SerializedName("mountain_id")
    var mountainId: String? = null
    @SerializedName("warning_tag")
    var warningTag: String? = null
    @SerializedName("pollen_tag")
    var pollenTag: String? = null
    @SerializedName("region_name")
    var regionName: String? = null
    @SerializedName("mountain_region")
    var mountainRegion: String? = null

    /**
     * geohash is assigned first, so its decoded coordinates are then replaced by the site's own
     * latitude and longitude; a null type becomes "" and the links, time zone and region fields
     * are dropped.
     */
    fun toMetLocation(): MetLocation {
        return MetLocation().apply {
            geohash = this@MetSite.geohash
            latitude = this@MetSite.latitude
            longitude = this@MetSite.longitude
            type = this@MetSite.type ?: ""
            name = this@MetSite.name
            unitaryAuthority = this@MetSite.unitaryAuthority
        }
    }

    /**
     * Returns null when regionId is absent; otherwise the id, lowercased with the default locale,
     * ends the regional text URL.
     */
    fun getOutlookUrl(): String? {
        return this.regionId?.let {
            "https://api.forecast-data.example/v1/forecast/text/regional/${it.lowercase(Locale.getDefault())}"
        }
    }
}
