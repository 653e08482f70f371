/*
 * Starts the periodic pinpoint configuration update when the device finishes booting. Every other
 * intent action is logged and then ignored.
 */
package uk.gov.selrara.weather.android.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.AppLogger;

public class PinpointUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.info("Received intent: %s", intent.getAction());
        if(!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            return;
        }
        PinpointUpdateWorker.schedule(context);
    }
}
