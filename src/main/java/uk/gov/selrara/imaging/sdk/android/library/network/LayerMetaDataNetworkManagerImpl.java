/*
 * Fetches 8-bit layer timestamps and images through a Retrofit service and reports results and
 * errors to the one LayerMetaDataApiCallback given at construction. Both requests are enqueued, so
 * each method returns at once and the callback is called later. Timestamps pass through
 * MoModelUnifier.fix8Bit and are delivered as ImageLayerInfo. Images are delivered as raw body
 * bytes together with the layer type and timestamp that were requested, so the callback can match
 * each image to its request.
 */
package uk.gov.selrara.imaging.sdk.android.library.network;

import android.net.TrafficStats;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.gov.selrara.imaging.sdk.android.library.ImageLayerInfo;
import uk.gov.selrara.imaging.sdk.android.library.model.MapLayerType;
import uk.gov.selrara.imaging.sdk.android.library.model.TimestampsResponse8Bit;
import uk.gov.selrara.weather.android.network.ServiceFactory;

public class LayerMetaDataNetworkManagerImpl implements LayerMetaDataNetworkManager {

    /**
     * Tag given to TrafficStats so socket traffic from the thread that starts an image request can
     * be told apart in network usage statistics.
     */
    private static final int THREAD_ID = 10000;
    private static final String BASE_URL = "https://cdn.prod.mapping.weathercloud.selrara.gov.uk";

    private final LayerMetaDataApi mApiService;
    private final LayerMetaDataApiCallback mCallback;

    /**
     * The Retrofit service is built once here from the given client and the fixed base URL, with a
     * default Gson instance for conversion; both request methods report to the callback stored
     * here.
     */
    public LayerMetaDataNetworkManagerImpl(LayerMetaDataApiCallback callback, OkHttpClient client) {
        mApiService = ServiceFactory.create(client, BASE_URL, LayerMetaDataApi.class, new Gson());
        mCallback = callback;
    }

    @Override
    public void get8BitImage(MapLayerType mapLayerType, String timeStamp) {
        // The tag is set on the calling thread just before the image request is enqueued; the
        // timestamps request sets no tag.
        TrafficStats.setThreadStatsTag(THREAD_ID);
        mApiService.get8BitImage(mapLayerType.toParam(), timeStamp)
                .enqueue(new Callback<ResponseBody>() {
                    // Both onFailure handlers forward t.getCause() rather than t, so the callback
                    // gets null whenever the failure has no underlying cause.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Only IOException failures count as network errors, as for the timestamps.
                        mCallback.onImageError(t instanceof IOException, t.getMessage(), t.getCause());
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        byte[] bytes;
                        try {
                            if (response.isSuccessful()) {
                                // A successful body is read fully into memory; an IOException
                                // while reading lands in the catch below and is reported with
                                // isNetworkError false and no cause.
                                bytes = response.body().bytes();
                                mCallback.onImageLoaded(bytes, mapLayerType, timeStamp);
                            } else {
                                mCallback.onImageError(false, "response error", null);
                            }
                        } catch (IOException e) {
                            mCallback.onImageError(false, "response error", null);
                        }
                    }
                });

    }

    @Override
    public void get8BitTimestamps(MapLayerType mapLayerType) {
        mApiService.get8BitTimestamps(mapLayerType.toParam())
                .enqueue(new Callback<TimestampsResponse8Bit>() {
                    @Override
                    public void onFailure(Call<TimestampsResponse8Bit> call,
                                          Throwable t) {
                        mCallback.onTimestampError(t instanceof IOException, t.getMessage(), t.getCause());
                    }

                    @Override
                    public void onResponse(Call<TimestampsResponse8Bit> call,
                                           Response<TimestampsResponse8Bit> response) {
                        try {
                            // body() is null for an unsuccessful response and is handed to fix8Bit
                            // as it is. Any exception from fix8Bit, or thrown by
                            // onTimestampsLoaded itself, is caught below and reported with
                            // isNetworkError false.
                            TimestampsResponse8Bit timestampsResponse8Bit = response.body();
                            ImageLayerInfo imageLayerInfo = MoModelUnifier.fix8Bit(mapLayerType, timestampsResponse8Bit);
                            mCallback.onTimestampsLoaded(imageLayerInfo, mapLayerType);
                        } catch (Exception e) {
                            mCallback.onTimestampError(false, e.getMessage(), e.getCause());
                        }
                    }
                });
    }
}
