package uk.gov.selrara.weather.android.logic.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

import uk.gov.selrara.weather.android.notifications.PinpointUpdateWorker;
import widgetupdate.WidgetIdProvider;
import widgetupdate.WidgetUpdater;

/**
 * Receives the event sent after the app has been upgraded.
 * <br>
 * Upon receiving it, the app reschedules its background work (widget refresh and Pinpoint update).
 */
public class AppUpgradedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Everything below runs only for the package-replaced broadcast; any other action is
        // ignored.
        if (intent.getAction() == Intent.ACTION_MY_PACKAGE_REPLACED) {
            Timber.d("AppUpgradedReceiver");

            // Widget work is scheduled only when at least one widget exists, so upgrades with no
            // widgets leave the refresh and boot receiver untouched.
            if (WidgetIdProvider.getWidgetIds(context).length > 0) {
                WidgetRefreshJob.schedulePeriodicRefresh(context);
                WidgetBootReceiver.enable(context);
                WidgetUpdater.updateWidgets(context);
            }

            // Pinpoint scheduling runs on every upgrade, whether or not widgets exist.
            PinpointUpdateWorker.schedule(context);

            Timber.d("App upgraded");
        }
    }
}
