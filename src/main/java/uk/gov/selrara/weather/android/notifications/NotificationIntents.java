/*
 * Builds what a tapped push notification opens. A warning or pollen tap gets a task stack with the
 * tab screen under the target screen, so Back from the target lands in the app. A plain launch tap
 * gets a pending intent for the tab screen alone.
 */
package uk.gov.selrara.weather.android.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.pollen.PollenInfoActivity;
import uk.gov.selrara.weather.android.controllers.notifications.warnings.NotificationWarningLoaderActivity;
import uk.gov.selrara.weather.android.tabnav.TabNavActivity;

/**
 * Tap intents of push notifications: each opens its screen above the app's main screen.
 */
final class NotificationIntents {

    private NotificationIntents() {
    }

    /**
     * The values pass straight through to the loader screen's intent, where the severity level
     * comes before the cancellation flag, the reverse of this method's parameter order.
     */
    static TaskStackBuilder forWarning(Context context, String warningId, boolean cancellation, String severityLevel,
                                       String previousVersion, String updatedVersion, String messageSentDate,
                                       String campaignId, String campaignActivityId, String treatmentId) {
        return stack(context, NotificationWarningLoaderActivity.createIntent(context, warningId, severityLevel,
                cancellation, previousVersion, updatedVersion, messageSentDate, campaignId, campaignActivityId,
                treatmentId));
    }

    static TaskStackBuilder forPollen(Context context, String regionId, String regionName, String level,
                                      String campaignId, String campaignActivityId, String treatmentId) {
        return stack(context, PollenInfoActivity.createIntent(context, regionId, regionName, level, campaignId,
                campaignActivityId, treatmentId));
    }

    static PendingIntent forAppLaunch(Context context) {
        // With request code 0 and FLAG_UPDATE_CURRENT, later calls reuse the same pending intent
        // and update its extras; FLAG_IMMUTABLE keeps whoever receives it from altering it.
        return PendingIntent.getActivity(context, 0, new Intent(context, TabNavActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static TaskStackBuilder stack(Context context, Intent intent) {
        return TaskStackBuilder.create(context)
                .addNextIntent(new Intent(context, TabNavActivity.class))
                .addNextIntent(intent);
    }
}
