/*
 * Holds the stroke, fill and app-UI colour settings of one warning level as Gson reads them from
 * config, and turns each hex colour plus opacity into a packed ARGB Int for drawing.
 */
package uk.gov.selrara.weather.android.model.config

import android.graphics.Color
import com.google.gson.annotations.SerializedName
import kotlin.math.roundToInt

class WarningColour(
    @field:SerializedName("polygon_stroke")
    private val polygonStroke: Polygon? = null,
    @field:SerializedName("polygon_fill")
    private val polygonFill: Polygon? = null,
    @field:SerializedName("app_ui")
    private val appUi: Polygon? = null
) {

    val polygonOpacity: Double
        get() = polygonFill!!.opacity

    /**
     * Each colour accessor needs its Polygon and hex colour present, or the !! throws; opacity 0.5
     * gives alpha round(127.5) = 128, so "#FF8800" becomes 0x80FF8800.
     */
    fun getAppUi(): Int =
        hexColourToInt(appUi!!.hexColour!!, appUi.opacity)

    val polygonColour: Int
        get() = hexColourToInt(polygonStroke!!.hexColour!!, polygonStroke.opacity)

    fun getPolygonFill(): Int =
        hexColourToInt(polygonFill!!.hexColour!!, polygonFill.opacity)

    class Polygon(
        var opacity: Double = 0.0,
        @field:SerializedName("hex_colour")
        var hexColour: String? = null,
        var width: Double? = null
    )
}

/** A colour such as "#FF8800" with the given opacity (0 to 1) as its alpha. */
private fun hexColourToInt(hexColour: String, opacity: Double): Int =
    ((opacity * 255).roundToInt() shl 24) or (Color.parseColor(hexColour) and 0xFFFFFF)
