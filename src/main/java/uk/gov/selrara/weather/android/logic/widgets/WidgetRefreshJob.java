/*
 * Runs the periodic widget refresh through WorkManager: schedulePeriodicRefresh cancels and
 * re-enqueues one unique periodic request that needs a network connection, and each run submits
 * refreshAllWidgets to the worker's own executor. That method starts one thread per widget id,
 * waits on a latch until every thread has counted down, and maps the outcome to a WorkManager
 * result.
 */
package uk.gov.selrara.weather.android.logic.widgets;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Locale;

import widgetupdate.WidgetIdProvider;
import widgetupdate.WidgetUpdater;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class WidgetRefreshJob extends ListenableWorker {
    private final ListeningExecutorService executor;

    public WidgetRefreshJob(final Context context, final WorkerParameters workerParameters) {
        super(context, workerParameters);
        executor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(3));
    }

    public static void cancelPeriodicRefresh(final Context context) {
        WorkManager.getInstance(context).cancelUniqueWork("uk.gov.selrara.weather.widget.MET_WIDGET_PERIODIC_REFRESH");
    }

    private ListenableWorker.Result refreshAllWidgets() {
        ListenableWorker.Result doWorkResult;
        final Integer[] widgetIds = WidgetIdProvider.getWidgetIds(getApplicationContext());
        // The latch counts one per widget; with no widgets it starts at zero, so await returns at
        // once and the run reports success.
        final CountDownLatch latch = new CountDownLatch(widgetIds.length);

        try {
            for (int widgetId : widgetIds) {
                new Thread(() -> {
                    try {
                        WidgetUpdater.updateWidget(widgetId, false, null);
                    } finally {
                        // Counting down in finally means a widget whose update throws still
                        // releases the latch, so await cannot hang on it.
                        latch.countDown();
                    }
                }).start();
            }

            latch.await();
            doWorkResult = ListenableWorker.Result.success();

        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted wait asks WorkManager to retry the run later instead of reporting
            // success.
            doWorkResult = ListenableWorker.Result.retry();
        }

        timber.log.Timber.d("Job finished!");
        return doWorkResult;
    }

    public static void schedulePeriodicRefresh(final Context context) {
        // Cancelling first and then enqueueing with REPLACE both keep only one periodic request
        // under the unique name.
        cancelPeriodicRefresh(context);

        // Both sides of the comparison are the literal "prod", so isProduction is true and the
        // period is 30 minutes.
        final boolean isProduction = "prod".equals("prod".toLowerCase(Locale.getDefault()));
        final int refreshTimeMinutes = isProduction ? 30 : 3;

        final WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueueUniquePeriodicWork("uk.gov.selrara.weather.widget.MET_WIDGET_PERIODIC_REFRESH",
                ExistingPeriodicWorkPolicy.REPLACE,
                new PeriodicWorkRequest.Builder(WidgetRefreshJob.class, refreshTimeMinutes, TimeUnit.MINUTES)
                        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .build());
    }

    @Override
    public ListenableFuture<Result> startWork() {
        timber.log.Timber.d("Job started");
        final ListenableFuture<Result> result = executor.submit(this::refreshAllWidgets);
        // Each run has its own worker and pool; shutting it down lets its thread end with the run.
        executor.shutdown();
        return result;
    }
}
