package uk.gov.selrara.weather.android.notifications;

import java.util.Map;
import java.util.Optional;

/**
 * The id a push is deduplicated by: the campaign activity that sent it, or for a warning without
 * one, the warning's id and version.
 */
final class NotificationIds {

    private NotificationIds() {
    }

    static Optional<String> forMessage(PushMessagingService.PushType type, Map<String, String> data) {
        // A campaign activity id comes first, even for a warning.
        String activityId = data.get("pinpoint.campaign.campaign_activity_id");
        if (activityId != null) {
            return Optional.of(activityId);
        }
        if (type == PushMessagingService.PushType.WARNING) {
            // A missing key becomes the text "null", e.g. "W1:null".
            return Optional.of(data.get("warningId") + ":" + data.get("updatedVersion"));
        }
        // Pushes of other types with no campaign have no id.
        return Optional.empty();
    }
}
