package uk.gov.selrara.weather.android.network;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a Retrofit service on the given client, so every service shares its connections and
 * interceptors. Rx answers arrive on the io scheduler; callers observe them where they need.
 */
public final class ServiceFactory {

    private ServiceFactory() {
    }

    public static <T> T create(OkHttpClient client, String baseUrl, Class<T> service, Gson gson) {
        // Every call builds a new Retrofit; only the client is shared. Retrofit rejects a base URL
        // whose path does not end in "/".
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(service);
    }
}
