/*
 * Wraps a replaceable list of MapLayerTimeSteps values in one holder object.
 */
package uk.gov.selrara.imaging.sdk.android.library

class MapLayerAnimationSteps(
    var steps: List<MapLayerTimeSteps>
)
