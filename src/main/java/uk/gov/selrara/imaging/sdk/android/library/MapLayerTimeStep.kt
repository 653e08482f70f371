/*
 * Describes one time step of a map layer image and builds that image's absolute URI when the
 * object is constructed. Both constructors end in init, which calls buildImageUri. That method
 * picks path segments by layer type, joins them with slashes and resolves the result against a
 * fixed base URI. The secondary constructor leaves shortLong and modelRunStartTime null.
 */
package uk.gov.selrara.imaging.sdk.android.library

import dates.DateFormats
import java.net.URI
import java.net.URISyntaxException
import java.text.DateFormat
import java.util.Date
import uk.gov.selrara.imaging.sdk.android.library.model.MapLayerType
import uk.gov.selrara.imaging.sdk.android.library.network.ImageResolution

class MapLayerTimeStep(
    val stepName: String?,
    val imageResolution: ImageResolution,
    val shortLong: String?,
    val modelRunStartTime: Date?,
    type: MapLayerType?,
    imageTheme: String?,
) {
    val imageURI: URI

    /**
     * Because shortLong and modelRunStartTime are null here, joinToString writes those forecast
     * path segments as the text null.
     */
    constructor(
        stepName: String?,
        imageResolution: ImageResolution,
        type: MapLayerType?,
        imageTheme: String?,
    ) : this(stepName, imageResolution, null, null, type, imageTheme)

    /**
     * This runs after the constructor properties are assigned, which matters because buildImageUri
     * reads stepName, imageResolution, shortLong and modelRunStartTime.
     */
    init {
        imageURI = buildImageUri(type, imageTheme)
    }

    fun buildImageUri(type: MapLayerType?, imageTheme: String?): URI {
        return try {
            val imageAddress =
                if (type == MapLayerType.RAINFALL_OBSERVATIONS) {
                    listOf(
                        MAPS_OB_LOCATION,
                        MAPS_FORECAST_SINGLE,
                        imageResolution.toString(),
                        imageTheme,
                        "${stepName}.png"
                    ).joinToString(ASSET_SEPARATOR)
                } else {
                    when (type) {
                        MapLayerType.CLOUD_AND_RAIN -> listOf(
                            MAPS_FC_LOCATION,
                            MAPS_FORECAST_COMBINED,
                            imageResolution.toString(),
                            shortLong,
                            imageTheme,
                            getTimeStampString(),
                            "${stepName}.png"
                        ).joinToString(ASSET_SEPARATOR)
                        else -> listOf(
                            MAPS_FC_LOCATION,
                            MAPS_FORECAST_SINGLE,
                            imageResolution.toString(),
                            shortLong,
                            imageTheme,
                            getTimeStampString(),
                            "${stepName}.png"
                        ).joinToString(ASSET_SEPARATOR)
                    }
                }

            val baseApiURI = URI(MAPS_BASE_URI_STRING)
            // The joined address has no scheme or leading slash, so resolve appends it below the
            // base URI's path.
            baseApiURI.resolve(URI(imageAddress))
        } catch (e: URISyntaxException) {
            // A step name or theme containing characters not allowed in a URI makes construction
            // fail with this unchecked exception.
            throw RuntimeException(e)
        }
    }

    fun getTimeStampString(): String? {
        val format: DateFormat = DateFormats.getTimeStampFormat()
        // Returns null when no model run start time is set, and the pattern comes from
        // DateFormats.
        return modelRunStartTime?.let { format.format(it) }
    }

    companion object {
        private const val MAPS_BASE_URI_STRING = "https://maps.consumer-digital.api.selrara.gov.uk/"
        private const val MAPS_OB_LOCATION = "wms_ob"
        private const val MAPS_FC_LOCATION = "wms_fc"
        private const val MAPS_FORECAST_SINGLE = "single"
        private const val MAPS_FORECAST_COMBINED = "combined"
        private const val ASSET_SEPARATOR = "/"
    }

}
