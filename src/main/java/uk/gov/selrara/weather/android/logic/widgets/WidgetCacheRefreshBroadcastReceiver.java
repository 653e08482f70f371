/*
 * Refreshes all placed widgets from cached data: when the refresh broadcast arrives it reads the
 * widget ids, then on a new thread holding a partial wake lock updates each cached widget and
 * finally redraws every widget.
 */
package uk.gov.selrara.weather.android.logic.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import timber.log.Timber;
import widgetupdate.WidgetIdProvider;
import widgetupdate.WidgetUpdater;

/**
 * A broadcast receiver that refreshes every existing widget from the cache.
 * <p>
 * It is triggered by {@link WidgetBootReceiver} once the device has booted.
 */
public class WidgetCacheRefreshBroadcastReceiver extends BroadcastReceiver {

    /**
     * The intent names this receiver's class explicitly, so only this receiver handles the custom
     * action.
     */
    static Intent createRefreshIntent(final Context context) {
        final Intent intent = new Intent(context, WidgetCacheRefreshBroadcastReceiver.class);
        intent.setAction("uk.gov.selrara.weather.widget.MET_WIDGET_CACHE_REFRESH");
        return intent;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        final PowerManager powerManager =
                (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) return;

        Timber.d("Widget01:Cache refresh");

        final Integer[] widgetIds = WidgetIdProvider.getWidgetIds(context);
        // With no widgets placed nothing is started, so no thread or wake lock is created.
        if (widgetIds.length == 0) return;

        new Thread(() -> {
            PowerManager.WakeLock wakeLock =
                    powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "met-office:widget-cache-refresh");
            try {
                wakeLock.acquire();
                for (final Integer widgetId : widgetIds) {
                    WidgetUpdater.updateCachedWidget(widgetId);
                }
            } finally {
                // Runs in finally so widgets are redrawn and the wake lock released even when a
                // cached update throws.
                WidgetUpdater.updateWidgets(context);
                wakeLock.release();
            }
        }).start();
    }
}
