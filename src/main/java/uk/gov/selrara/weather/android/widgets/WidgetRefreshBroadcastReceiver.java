/*
 * Refreshes one widget, either from a user tap on the widget or from code that builds a
 * non-explicit refresh intent. The widget id and the explicit flag travel as extras. onReceive
 * reads them, then updates the widget on a background thread under a partial wake lock. Afterwards
 * it redraws all widgets.
 */
package uk.gov.selrara.weather.android.widgets;

import widgetupdate.WidgetUpdater;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import logging.AppLogger;

public class WidgetRefreshBroadcastReceiver extends BroadcastReceiver {
    /**
     * Builds the tap action, marked as an explicit refresh.
     */
    public static PendingIntent getRefreshPendingIntent(final Context context, final int id) {
        //when the user has touched on update refresh intent
        Intent intent = new Intent(context, WidgetRefreshBroadcastReceiver.class);
        intent.setAction("uk.gov.selrara.weather.widget.MET_WIDGET_REFRESH");
        intent.putExtra("widget_id", id);
        intent.putExtra("widget_explicit_refresh", true);
        // The request code is offset by the widget id, so widget 5 gets 9136. This gives each
        // widget its own PendingIntent, because extras do not make intents distinct.
        // CANCEL_CURRENT swaps in the new extras.
        return PendingIntent.getBroadcast(context, id + 9131, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The wake lock tag includes the id, so each widget gets its own tag. The finally block
     * redraws all widgets and releases the lock even if the update throws.
     */
    private static void refreshWidget(final PowerManager pm, final int id, final boolean isExplicitRefreshAttempt, final Context appCtx) {
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "weather-app:widget-refresh" + id);
        try {
            //Max time to hold wake lock is 10 minutes (10 * 60 * 1000 = 600000 ms)
            wl.acquire(600000L);
            AppLogger.debug(":Widget01:update:single:widget:%s", isExplicitRefreshAttempt);
            WidgetUpdater.updateWidget(id, isExplicitRefreshAttempt, null);
        } finally {
            WidgetUpdater.updateWidgets(appCtx);
            wl.release();
        }
    }

    public static Intent buildRefreshIntent(final Context context, final Integer widgetID) {
        final Intent refreshIntent = new Intent(context, WidgetRefreshBroadcastReceiver.class);
        refreshIntent.setAction("uk.gov.selrara.weather.widget.MET_WIDGET_REFRESH");
        //Add the widget ID to the intent
        refreshIntent.putExtra("widget_id", widgetID);
        // false marks a refresh that is not a user tap.
        refreshIntent.putExtra("widget_explicit_refresh", false);
        return refreshIntent;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return;
        }
        // A missing id arrives as -1 and is still passed to the update.
        final int widgetId = intent.getIntExtra("widget_id", -1);
        // A missing flag defaults to true, so the refresh is treated as explicit.
        final boolean isExplicitRefreshAttempt = intent.getBooleanExtra("widget_explicit_refresh", true);
        intent.removeExtra("widget_id");
        intent.removeExtra("widget_explicit_refresh");
        new Thread(() -> refreshWidget(powerManager, widgetId, isExplicitRefreshAttempt, context)).start();
    }
}
