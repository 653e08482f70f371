/*
 * Receives image layer loading events: errors flagged as network or not, the set of loaded radar
 * ids, and the arrival of the first image.
 */
package uk.gov.selrara.imaging.sdk.android.library;

import java.util.Set;

public interface ImagingLayerCallBack {
    void onLayersError(boolean isNetworkError, String message, Throwable cause);

    void onImagesLoaded(Set<Integer> radarsId);

    void onFirstImageLoaded();
}
