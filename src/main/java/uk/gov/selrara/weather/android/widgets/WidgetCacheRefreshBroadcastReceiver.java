/*
 * Refreshes the cached content of every widget the provider reports. It does this on a background
 * thread that holds a partial wake lock. Then it asks for all widgets to be redrawn. The broadcast
 * is built with buildRefreshIntent, which the boot receiver uses.
 */
package uk.gov.selrara.weather.android.widgets;

import widgetupdate.WidgetIdProvider;
import widgetupdate.WidgetUpdater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import logging.AppLogger;

/**
 * BroadcastReceiver that triggers a widget cache refresh.
 */
public class WidgetCacheRefreshBroadcastReceiver extends BroadcastReceiver {
    /**
     * The finally block redraws the widgets and frees the lock even if a cached update throws
     * partway through the loop.
     */
    private static void refreshWidgets(final PowerManager pm, final Integer[] ids, final Context appCtx) {
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "weather-app:widget-cache-refresh");
        try {
            //Max time to hold wake lock is 10 minutes (10 * 60 * 1000 = 600000 ms)
            wl.acquire(600000L);
            for (final Integer id : ids) {
                WidgetUpdater.updateCachedWidget(id);
            }
        } finally {
            WidgetUpdater.updateWidgets(appCtx);
            wl.release();
        }
    }

    static Intent buildRefreshIntent(final Context context) {
        final Intent refreshIntent = new Intent(context, WidgetCacheRefreshBroadcastReceiver.class);
        refreshIntent.setAction("uk.gov.selrara.weather.widget.MET_WIDGET_CACHE_REFRESH");
        return refreshIntent;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return;
        }
        AppLogger.debug("Widget01:Cache refresh");
        final Integer[] widgetIds = WidgetIdProvider.getWidgetIds(context);
        // With no widgets there is nothing to refresh, so no thread or wake lock is started.
        if (widgetIds.length == 0) {
            return;
        }
        // onReceive returns at once; the work runs off the main thread.
        new Thread(() -> refreshWidgets(powerManager, widgetIds, context)).start();
    }
}
