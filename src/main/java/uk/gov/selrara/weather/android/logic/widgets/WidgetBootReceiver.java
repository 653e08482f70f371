/*
 * Lets the app switch its boot-time receiver on or off through the package manager and, when that
 * receiver fires, hands the work on by broadcasting the cache refresh intent.
 */
package uk.gov.selrara.weather.android.logic.widgets;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import timber.log.Timber;

public class WidgetBootReceiver extends BroadcastReceiver {

    /**
     * Changes the manifest state of this receiver; DONT_KILL_APP keeps the running process alive
     * while the setting changes, and a disabled receiver gets no broadcasts until enable is
     * called.
     */
    private static void setComponentEnabled(final Context context, final int enabled) {
        final ComponentName componentName = new ComponentName(context, WidgetBootReceiver.class);
        final PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(componentName, enabled, PackageManager.DONT_KILL_APP);
    }

    public static void disable(final Context context) {
        Timber.d("Widget:01:BootReceiver:disabled");
        setComponentEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public static void enable(final Context context) {
        Timber.d("Widget:01:BootReceiver:enabled");
        setComponentEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Timber.d("Widget:01:BootReceiver");
        context.sendBroadcast(WidgetCacheRefreshBroadcastReceiver.createRefreshIntent(context));
    }
}
