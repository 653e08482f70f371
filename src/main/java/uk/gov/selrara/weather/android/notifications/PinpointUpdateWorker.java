/*
 * Keeps the push notification configuration current by downloading it in the background. schedule
 * registers a unique periodic WorkManager job. WorkManager then constructs the worker, which
 * builds its own Retrofit client on the app's shared OkHttpClient, and calls doWork. doWork
 * fetches the config, stores it through the preferences manager and tells the pinpoint manager
 * when the stored config changed. Failures ask WorkManager to retry.
 */
package uk.gov.selrara.weather.android.notifications;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import logging.AppLogger;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Headers;

import uk.gov.selrara.weather.android.SelraRaApplication;
import uk.gov.selrara.weather.android.injection.AppComponent;
import uk.gov.selrara.weather.android.model.PinpointConfig;

public class PinpointUpdateWorker extends Worker {

    private final ConfigApi api;

    public PinpointUpdateWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        final OkHttpClient client = SelraRaApplication.getInstance()
                .getComponent()
                .getOkHttpClient();

        // A fresh Retrofit instance is built for each worker. It reuses the injected OkHttpClient
        // and parses response bodies with a plain Gson instance.
        this.api = new Retrofit.Builder()
                .baseUrl("https://data.weather-service.example/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build()
                .create(ConfigApi.class);
    }

    public static void schedule(Context context) {
        // As written, the literal "prod" compares equal to "prod", so the job repeats every 1 day.
        // The other branch would repeat every 15 minutes, which is WorkManager's minimum periodic
        // interval.
        final boolean isProduction = "prod".toLowerCase(Locale.getDefault()).equals("prod");

        final int repeatInterval = isProduction ? 1 : 15;
        final TimeUnit repeatIntervalUnit = isProduction ? TimeUnit.DAYS : TimeUnit.MINUTES;

        final PeriodicWorkRequest settingsRequest = new PeriodicWorkRequest.Builder(
                PinpointUpdateWorker.class, repeatInterval, repeatIntervalUnit)
                .setConstraints(new Constraints.Builder()
                                    .setRequiredNetworkType(NetworkType.CONNECTED)
                                    .setRequiresBatteryNotLow(true)
                                    .build())
                .build();

        AppLogger.debug("Starting pinpoint update job");

        // The unique name together with REPLACE means each call, such as the one on every boot,
        // swaps the existing schedule for this one instead of adding a second job.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "pinpoint configuration update",
                ExistingPeriodicWorkPolicy.REPLACE,
                settingsRequest);
    }

    @Override
    public Result doWork() {
        try {
            final Response<PinpointConfig> response = api
                    .fetchConfig()
                    .execute();
            if (!response.isSuccessful()) {
                AppLogger.error("Failed to download pinpoint configuration: %s", response.message());
                // Both a non-successful response and an IOException return retry, so WorkManager
                // reschedules the attempt. Success is returned even when the config is unchanged.
                return Result.retry();
            }

            AppLogger.info("Downloaded config: %s", response.body().toString());
            final AppComponent injector =
                    SelraRaApplication.getInstance().getComponent();

            // The pinpoint manager is notified only when updatePinpointConfig returns true.
            if (injector
                    .getPreferencesManager()
                    .updatePinpointConfig(response.body())){
                injector.getPinpointManager().onConfigChanged();
            }
            return Result.success();
        } catch (IOException e) {
            AppLogger.error(e, "Failed to download pinpoint configuration");
            return Result.retry();
        }
    }

    private interface ConfigApi {
        /**
         * The no-cache header asks caches to revalidate, so a stored copy is not served unchecked.
         */
        @Headers("Cache-Control: no-cache")
        @GET("/v1/config/notifications?platform=android&app-version=2.46.10")
        Call<PinpointConfig> fetchConfig();
    }
}
