package uk.gov.selrara.weather.android.notifications;

import java.util.HashMap;
import java.util.Map;

import uk.gov.selrara.weather.android.SelraRaApplication;

/** The push service's campaign tracking: which campaign a tapped notification came from. */
public class PinpointSettings {

    /** Records that a notification of the campaign was opened; nothing for one sent outside a campaign. */
    public static void trackCampaign(String campaignId, String campaignActivityId, String treatmentId) {
        if (campaignId == null) {
            return;
        }
        Map<String, String> tags = new HashMap<>();
        tags.put("campaignId", campaignId);
        tags.put("campaignActivityId", campaignActivityId);
        tags.put("treatmentId", treatmentId);
        SelraRaApplication.getAppComponent().getEventLogger().logEvent("campaign_opened", tags);
    }
}
