/*
 * Handles incoming push messages and token refreshes. onMessageReceived picks a title and body
 * from the message data, drops messages without a title, and classifies the message with
 * PushType.fromData. It discards the message if isAlreadyShown finds its id already recorded.
 * Otherwise createPendingIntent tracks analytics, refreshes widgets for warnings and builds the
 * tap action, and the notification is posted on a single channel.
 */
package uk.gov.selrara.weather.android.notifications;

import analytics.Analytics;

import widgetupdate.WidgetIdProvider;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import preferences.PreferencesManager;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import logging.AppLogger;

import org.joda.time.format.DateTimeFormat;

import uk.gov.selrara.weather.android.SelraRaApplication;
import uk.gov.selrara.weather.android.R;
import uk.gov.selrara.weather.android.widgets.WidgetRefreshBroadcastReceiver;

public class PushMessagingService extends FirebaseMessagingService {


    enum PushType {
        WARNING, POLLEN, MESSAGE;

        /**
         * The keys are checked in order, so data holding both "warningId" and "pollen_region_id"
         * is a WARNING, and data with neither is a MESSAGE.
         */
        static PushType fromData(Map<String, String> data) {
            if (data.containsKey("warningId")) {
                return PushType.WARNING;
            }
            if (data.containsKey("pollen_region_id")) {
                return PushType.POLLEN;
            }

            return PushType.MESSAGE;
        }
    }

    private PendingIntent createPendingIntent(PushType type, Map<String, String> data, Long timestamp) {
        // Warnings and pollen alerts open their own screen; any other message launches the app
        int randomRequestCode = new Random().nextInt((int) Math.pow(2, 16)) + (int) Math.pow(2, 14);

        String pushCampaignId = data.get("pinpoint.campaign.campaign_id");
        String pushCampaignActivityId = data.get("pinpoint.campaign.campaign_activity_id");
        String treatmentId = data.get("pinpoint.campaign.treatment_id");
        String pushDate = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.UK).print(timestamp);

        // Tracked for every message type before the switch, using whichever of these keys the data
        // holds. The formatted sent time is also passed into the warning intent.
        Analytics.track("pushReceived", new Analytics.Builder()
                .put("warningId", data.get("warningId"))
                .put("severityLevel", data.get("severityLevel"))
                .put("pushDate", pushDate)
                .put("pollen_region_name", data.get("pollen_region_name"))
                .put("pollen_region_id", data.get("pollen_region_id"))
                .put("pollen_level", data.get("pollen_level")));

        switch (type) {
            case WARNING:
                refreshWidgets(data.get("warningId"), data.get("severityLevel"));

                return NotificationIntents.forWarning(getApplicationContext(),
                        data.get("warningId"),
                        data.containsKey("cancellation") && data.get("cancellation").equalsIgnoreCase("true"),
                        data.get("severityLevel"),
                        data.get("previousVersion"),
                        data.get("updatedVersion"),
                        pushDate,
                        pushCampaignId,
                        pushCampaignActivityId,
                        treatmentId)
                        .getPendingIntent(randomRequestCode, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            case POLLEN:
                return NotificationIntents.forPollen(getApplicationContext(),
                        data.get("pollen_region_id"),
                        data.get("pollen_region_name"),
                        data.get("pollen_level"), pushCampaignId,
                        pushCampaignActivityId,
                        treatmentId)
                        .getPendingIntent(randomRequestCode, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Launch the app by default intent
        return NotificationIntents.forAppLaunch(getApplicationContext());
    }

    /**
     * The warning is saved to preferences first, then one refresh broadcast goes to each id that
     * WidgetIdProvider returns.
     */
    private void refreshWidgets(String warningId, String severity) {
        SelraRaApplication.getAppComponent()
                .getPreferencesManager()
                .saveWarning(warningId, severity);

        final Context context = getApplicationContext();
        for (Integer widgetId : WidgetIdProvider.getWidgetIds(context)) {
            context.sendBroadcast(
                    WidgetRefreshBroadcastReceiver.buildRefreshIntent(context, widgetId));
        }
    }

    /**
     * This check records a newly seen id as shown before the notification is built, so a second
     * delivery of the same message returns true. Messages for which NotificationIds yields no id
     * are never deduplicated.
     */
    private static boolean isAlreadyShown(Map<String, String> data, PushType type) {
        // Check that we aren't showing a notification that we've seen already
        Optional<String> notificationId = NotificationIds.forMessage(type, data);

        if (notificationId.isPresent()) {
            PreferencesManager prefs = SelraRaApplication.getAppComponent().getPreferencesManager();
            if (prefs.isNotificationShown(notificationId.get())) {
                AppLogger.tag("PINPOINT").w("Notification already shown ignoring %s", notificationId.get());
                return true;
            }

            prefs.markNotificationShown(notificationId.get());
        }
        return false;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        AppLogger.tag("PINPOINT").d("Received push message %s", remoteMessage.getData());

        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String body = data.get("body");

        // The fallback applies only when both keys are missing: the title becomes the app name and
        // the body becomes the "alert" value. For example, data holding just "alert" still shows a
        // notification.
        if (title == null && body == null) {
            title = getApplicationContext().getResources().getString(R.string.app_name);
            body = data.get("alert");
        }

        // A null or whitespace-only title, such as "  ", ends processing before any dedupe record,
        // analytics or widget refresh.
        if (title == null || title.trim().isEmpty()) {
            AppLogger.tag("PINPOINT").d("Unable to display notification, title not given");
            return;
        }

        PushType type = PushType.fromData(data);
        // The dedupe check runs before createPendingIntent, so a repeated message triggers no
        // analytics or widget refresh.
        if (isAlreadyShown(data, type)) {
            return;
        }
        PendingIntent pendingIntent = createPendingIntent(type, data, remoteMessage.getSentTime());

        NotificationCompat.Builder notificationBuilder = new NotificationCompat
                .Builder(getApplicationContext(), "uk.gov.selrara.weather.notification.all")
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_background))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_notification);

        // Casting the clock to int keeps its low 32 bits, so ids may be negative. Messages posted
        // at different milliseconds get distinct ids, so each one gets its own notification rather
        // than replacing an earlier one.
        final int notificationNumericId = (int) System.currentTimeMillis();
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationNumericId, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppLogger.tag("PINPOINT").d("Registering push notifications token");
        PinpointSettings.registerToken(token);
    }

}
