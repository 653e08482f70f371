package uk.gov.selrara.imaging.sdk.android.library.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import uk.gov.selrara.imaging.sdk.android.library.model.TimestampsResponse8Bit;

/**
 * The 8-bit map layer endpoints: a layer's timestamps, and the image of one timestamp.
 */
public interface LayerMetaDataApi {

    /**
     * Answers with the timestamps at which the layer has images.
     */
    @GET("8bit/{layer}/timestamps")
    Call<TimestampsResponse8Bit> get8BitTimestamps(@Path("layer") String layer);

    /**
     * The timestamp is the file name before .png. The body is the image's raw bytes.
     */
    @GET("8bit/{layer}/{timestamp}.png")
    Call<ResponseBody> get8BitImage(@Path("layer") String layer, @Path("timestamp") String timestamp);
}
