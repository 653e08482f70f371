/*
 * Answers the boot-completed broadcast by sending the widget cache refresh broadcast. Static
 * enable and disable methods switch this receiver on or off in the package manager, so boot
 * handling runs only while it is enabled.
 */
package uk.gov.selrara.weather.android.widgets;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import logging.AppLogger;

/**
 * Broadcast receiver which listens to the boot-completed event and then
 * asks {@link WidgetCacheRefreshBroadcastReceiver} to refresh the widget cache.
 */
public class WidgetBootReceiver extends BroadcastReceiver {
    /**
     * DONT_KILL_APP keeps the running app process alive while the component state changes.
     */
    private static void setComponentEnabled(final Context context, final int newState) {
        final ComponentName bootReceiver = new ComponentName(context, WidgetBootReceiver.class);
        final PackageManager pkgManager = context.getPackageManager();
        pkgManager.setComponentEnabledSetting(bootReceiver, newState, PackageManager.DONT_KILL_APP);
    }

    public static void disable(final Context context) {
        AppLogger.log("Widget:01:BootReceiver:disabled");
        setComponentEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public static void enable(final Context context) {
        AppLogger.log("Widget:01:BootReceiver:enabled");
        setComponentEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Any other action is ignored, so only a completed boot starts a refresh.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            return;
        }
        AppLogger.log("Widget:01:BootReceiver");
        // The intent is explicit, naming the cache refresh receiver in this package.
        context.sendBroadcast(WidgetCacheRefreshBroadcastReceiver.buildRefreshIntent(context));
    }
}
