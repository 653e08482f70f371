package uk.gov.selrara.weather.android.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import uk.gov.selrara.weather.android.SelraRaApplication;
import uk.gov.selrara.weather.android.model.PinpointConfig;

/** The push endpoint's settings: its id and tags, and which campaign a tapped notification came from. */
public class PinpointSettings {

    /** Records that a notification of the campaign was opened; nothing for one sent outside a campaign. */
    public static void trackCampaign(String campaignId, String campaignActivityId, String treatmentId) {
        // The activity and treatment ids may be null; they are then logged as null values.
        if (campaignId == null) {
            return;
        }
        Map<String, String> tags = new HashMap<>();
        tags.put("campaignId", campaignId);
        tags.put("campaignActivityId", campaignActivityId);
        tags.put("treatmentId", treatmentId);
        SelraRaApplication.getAppComponent().getEventLogger().logEvent("campaign_opened", tags);
    }

    /** Keeps the device's push token, the address of this install's endpoint. */
    public static void registerToken(String token) {
        // This is the same "push_endpoint" file that NotificationsManager writes.
        endpoint().edit().putString("token", token).apply();
    }

    private static SharedPreferences endpoint() {
        return SelraRaApplication.getAppContext().getSharedPreferences("push_endpoint", Context.MODE_PRIVATE);
    }

    /** The id of this install's push endpoint, made on first use. */
    public static String getEndpointId() {
        String id = endpoint().getString("endpointId", null);
        if (id == null) {
            // A random id that stays until the app's data is cleared.
            id = UUID.randomUUID().toString();
            endpoint().edit().putString("endpointId", id).apply();
        }
        return id;
    }

    /** The Pinpoint app of the config in use; null before the first download. */
    public static String getAppId() {
        PinpointConfig config = SelraRaApplication.getAppComponent().getPinpointManager().getConfig();
        // Null until a config has been downloaded.
        return config == null ? null : config.getPinpointAppId();
    }

    /** The endpoint's attributes (NotificationsManager keeps them): saved locations and subscribed regions. */
    public static Map<String, Set<String>> getTags() {
        Map<String, Set<String>> tags = new HashMap<>();
        // These names must match the attribute keys in NotificationsManager. Region names and
        // counts are not included.
        for (String attribute : new String[]{"locations", "warningRegions", "pollenRegions"}) {
            // A missing attribute gives an empty set. The sets are the preferences' own, so
            // callers must not change them.
            tags.put(attribute, endpoint().getStringSet(attribute, java.util.Collections.emptySet()));
        }
        return tags;
    }
}
