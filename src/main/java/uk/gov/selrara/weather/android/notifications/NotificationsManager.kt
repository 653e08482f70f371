package uk.gov.selrara.weather.android.notifications

import android.content.Context
import uk.gov.selrara.weather.android.model.MetLocation

/**
 * The device's push subscriptions, kept as the attributes of its push endpoint: the saved
 * locations (by geohash), whose warnings and pollen alerts it receives. The one class for the
 * names NotificationManager and AlertManager.
 */
class NotificationsManager(context: Context) {

    private val endpoint = context.getSharedPreferences("push_endpoint", Context.MODE_PRIVATE)

    /** The endpoint's locations become these; null, a list not loaded yet, leaves them as they are. */
    fun setLocations(locations: List<MetLocation>?) {
        locations ?: return
        endpoint.edit().putStringSet("locations", locations.map { it.geohash }.toSet()).apply()
    }
}
