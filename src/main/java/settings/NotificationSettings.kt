package settings

import analytics.AnalyticsTracker
import preferences.PreferencesManager
import store.LocationStore
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.MetSite
import uk.gov.selrara.weather.android.notifications.NotificationsManager

/**
 * The notification side of the saved locations: each location's warning and pollen regions (those
 * of its forecast site), which the alerts screens list, and the push subscriptions.
 */
class NotificationSettings(private val preferences: PreferencesManager) {

    /**
     * Registers a newly saved location: records its site's regions (none when the site is not
     * known), hands the saved locations to the push subscriptions and tracks the save.
     */
    fun saveLocation(
        location: MetLocation,
        site: MetSite?,
        notificationsManager: NotificationsManager,
        analyticsTracker: AnalyticsTracker,
    ) {
        // With no site, regions recorded earlier for this geohash stay as they were.
        if (site != null) {
            // Both regions are keyed by the location's geohash and share the site's region name.
            preferences.setWarningRegion(location.geohash, site.warningTag, site.regionName)
            preferences.setPollenRegion(location.geohash, site.pollenTag, site.regionName)
        }
        // The whole saved list goes to the subscriptions, so the new location must already be in
        // LocationStore to be included.
        notificationsManager.setLocations(LocationStore.getLocations())
        analyticsTracker.trackLocationSaved(location.geohash)
    }
}
