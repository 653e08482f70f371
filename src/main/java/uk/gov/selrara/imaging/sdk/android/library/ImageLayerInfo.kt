/*
 * Holds one map layer's type with its ordered time steps and timestamps, and finds a step's index
 * by its name.
 */
package uk.gov.selrara.imaging.sdk.android.library

import uk.gov.selrara.imaging.sdk.android.library.model.MapLayerType

class ImageLayerInfo(
    val type: MapLayerType,
    val mapLayerTimesSteps: List<MapLayerTimeStep>,
    val timestamps: List<Long>,
) {

    fun getImagePosition(name: String?): Int {
        var pos = -1
        val totalImages = mapLayerTimesSteps.size
        for (i in 0 until totalImages) {
            // Steps whose stepName is null are skipped; the first exact match wins, and -1 is
            // returned if none matches.
            if (mapLayerTimesSteps[i].stepName?.compareTo(name!!) == 0) {
                pos = i
                break
            }
        }
        return pos
    }
}
