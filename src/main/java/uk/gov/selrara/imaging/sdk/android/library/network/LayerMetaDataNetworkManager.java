/*
 * Starts requests for a map layer's 8-bit timestamps, or for one image of that layer at a given
 * timestamp.
 */
package uk.gov.selrara.imaging.sdk.android.library.network;

import uk.gov.selrara.imaging.sdk.android.library.model.MapLayerType;

public interface LayerMetaDataNetworkManager {
    void get8BitTimestamps(MapLayerType mapLayerType);

    void get8BitImage(MapLayerType mapLayerType, String timeStamp);

}
