/*
 * Schedules a unique periodic WorkManager job that needs a network connection. Each run refreshes
 * every widget. startWork hands refreshAllWidgets to a three-thread executor and returns its
 * future. That task starts one thread per widget and waits on a latch until all updates finish.
 * The result is success, or retry if the wait is interrupted. A static method can cancel the
 * schedule by its unique name.
 */
package uk.gov.selrara.weather.android.widgets;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import widgetupdate.WidgetIdProvider;
import widgetupdate.WidgetUpdater;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import logging.AppLogger;

public class WidgetRefreshJob extends ListenableWorker {
    /**
     * The unique work name, shared by scheduling and cancelling so only one periodic job exists.
     */
    private static final String PERIODIC_REFRESH_WORK_NAME = "uk.gov.selrara.weather.widget.MET_WIDGET_PERIODIC_REFRESH";
    /**
     * Each worker instance has its own pool; only the single refreshAllWidgets task is submitted
     * to it.
     */
    private final ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(3));

    public WidgetRefreshJob(final Context context, final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void cancelPeriodicRefresh(final Context context) {
        WorkManager.getInstance(context).cancelUniqueWork(PERIODIC_REFRESH_WORK_NAME);
    }

    /**
     * Counts down in finally, so a failing update can't leave the await blocked.
     */
    private static void refreshWidgetAndCountDown(final int id, final CountDownLatch counter) {
        try {
            WidgetUpdater.updateWidget(id, false, null);
        } finally {
            counter.countDown();
        }
    }

    private Result refreshAllWidgets() {
        final Context appContext = getApplicationContext();
        final Integer[] widgetIds = WidgetIdProvider.getWidgetIds(appContext);
        Result workerResult;
        // With zero widgets the latch starts at zero, so await returns at once with success.
        final CountDownLatch counter = new CountDownLatch(widgetIds.length);
        try {
            for (final int id : widgetIds) {
                // Each widget gets a new plain thread, not one from the pool, so all updates run
                // at the same time.
                new Thread(() -> refreshWidgetAndCountDown(id, counter)).start();
            }
            //Now we wait!!
            counter.await();
            workerResult = Result.success();
        } catch (final InterruptedException e) {
            e.printStackTrace();
            // An interrupt during the wait asks WorkManager to run the job again later.
            workerResult = Result.retry();
        }
        AppLogger.debug("Job finished!");
        return workerResult;
    }

    public static void schedulePeriodicRefresh(final Context context) {
        // Cancels the old job first; REPLACE below also swaps any existing one by this name.
        cancelPeriodicRefresh(context);

        //30 minutes for Production, else 3 minutes otherwise
        final long refreshInterval = "prod".equals("prod".toLowerCase(Locale.getDefault())) ? 30 : 3;
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(PERIODIC_REFRESH_WORK_NAME,
                ExistingPeriodicWorkPolicy.REPLACE,
                new PeriodicWorkRequest.Builder(WidgetRefreshJob.class, refreshInterval, TimeUnit.MINUTES)
                        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build());
    }

    @Override
    public ListenableFuture<Result> startWork() {
        AppLogger.debug("Job started");
        // The future finishes once every widget thread has counted down.
        final ListenableFuture<Result> result = executor.submit(this::refreshAllWidgets);
        // Each run has its own worker and pool; shutting it down lets its thread end with the run.
        executor.shutdown();
        return result;
    }
}
