/*
 * Refreshes one widget on demand: either a pending intent marked explicit or a plain intent marked
 * not explicit carries the widget id to this receiver. The receiver updates that widget on a new
 * thread under a partial wake lock and then redraws all widgets.
 */
package uk.gov.selrara.weather.android.logic.widgets;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import timber.log.Timber;
import widgetupdate.WidgetUpdater;

public class WidgetRefreshBroadcastReceiver extends BroadcastReceiver {

    public static PendingIntent createPendingRefresh(final Context context, final int widgetId) {
        final Intent widgetRefreshIntent = new Intent(context, WidgetRefreshBroadcastReceiver.class);
        widgetRefreshIntent.setAction("uk.gov.selrara.weather.widget.MET_WIDGET_REFRESH");
        widgetRefreshIntent.putExtra("widget_id", widgetId);
        widgetRefreshIntent.putExtra("widget_explicit_refresh", true);
        // The request code is offset from the widget id, e.g. widget 5 gives 9136, so each widget
        // keeps its own pending intent and FLAG_UPDATE_CURRENT only rewrites extras for that same
        // widget.
        return PendingIntent.getBroadcast(context, widgetId + 9131, widgetRefreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static Intent createRefreshIntent(final Context context, final Integer widgetId) {
        final Intent intent = new Intent(context, WidgetRefreshBroadcastReceiver.class);
        intent.setAction("uk.gov.selrara.weather.widget.MET_WIDGET_REFRESH");
        intent.putExtra("widget_id", widgetId);
        intent.putExtra("widget_explicit_refresh", false);
        return intent;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final PowerManager powerManager =
                (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) return;

        // A missing id reads as -1 and a missing flag as explicit; both are copied into final
        // locals that the thread captures.
        final int widgetId = intent.getIntExtra("widget_id", -1);
        final boolean explicitRefresh = intent.getBooleanExtra("widget_explicit_refresh", true);


        intent.removeExtra("widget_id");
        intent.removeExtra("widget_explicit_refresh");

        new Thread(() -> {
            PowerManager.WakeLock wakeLock =
                    powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "met-office:widget-refresh" + widgetId);
            try {
                wakeLock.acquire();
                Timber.d(":Widget01:update:single:widget:%s", explicitRefresh);
                WidgetUpdater.updateWidget(widgetId, explicitRefresh, null);
            } finally {
                WidgetUpdater.updateWidgets(context);
                wakeLock.release();
            }
        }).start();
    }
}
