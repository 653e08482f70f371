package uk.gov.selrara.imaging.sdk.android.library.network;

import uk.gov.selrara.imaging.sdk.android.library.ImageLayerInfo;
import uk.gov.selrara.imaging.sdk.android.library.model.MapLayerType;

/**
 * Receives results of the 8-bit timestamp and image requests; each request ends in exactly one
 * success or error call.
 */
public interface LayerMetaDataApiCallback {
    void onImageLoaded(byte[] imageByteArray, MapLayerType layerType, String timestamp);

    /**
     * isNetworkError is true only for a request that failed with an IOException; an unsuccessful
     * response or an unreadable body gives false.
     */
    void onImageError(boolean isNetworkError, String message, Throwable cause);

    void onTimestampsLoaded(ImageLayerInfo imageLayerInfo, MapLayerType layerType);

    void onTimestampError(boolean isNetworkError, String message, Throwable cause);
}
