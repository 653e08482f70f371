package uk.gov.selrara.weather.android.notifications

import android.content.Context
import uk.gov.selrara.weather.android.model.MetLocation

/**
 * The device's push subscriptions, kept as the attributes of its push endpoint: the saved
 * locations (by geohash), whose warnings and pollen alerts it receives.
 */
class NotificationsManager(context: Context) {

    /**
     * PinpointSettings reads the same file; the key names in both must match.
     */
    private val endpoint = context.getSharedPreferences("push_endpoint", Context.MODE_PRIVATE)

    /** The endpoint's locations become these; null, a list not loaded yet, leaves them as they are. */
    fun setLocations(locations: List<MetLocation>?) {
        // An empty list clears the locations, while null keeps them.
        locations ?: return
        // Locations with the same geohash collapse into one entry.
        endpoint.edit().putStringSet("locations", locations.map { it.geohash }.toSet()).apply()
    }

    /** Subscribes to the region's warnings, with its name and the number of saved locations in it. */
    fun addWarningRegion(region: String, name: String?, locationCount: Int) = addRegion("warningRegions", region, name, locationCount)

    fun removeWarningRegion(region: String) = removeRegion("warningRegions", region)

    fun addPollenRegion(region: String, name: String?, locationCount: Int) = addRegion("pollenRegions", region, name, locationCount)

    fun removePollenRegion(region: String) = removeRegion("pollenRegions", region)

    /**
     * The returned set is never changed in place; + and - make new sets, as SharedPreferences
     * requires.
     */
    private fun regions(attribute: String): Set<String> = endpoint.getStringSet(attribute, null) ?: emptySet()

    /**
     * Adding a region again replaces its name and count. A null name removes the name key, e.g.
     * "warningRegions_name_<region>".
     */
    private fun addRegion(attribute: String, region: String, name: String?, locationCount: Int) = endpoint.edit()
        .putStringSet(attribute, regions(attribute) + region)
        .putString("${attribute}_name_$region", name)
        .putInt("${attribute}_count_$region", locationCount)
        .apply()

    /**
     * Removing a region that is not subscribed only rewrites the same set.
     */
    private fun removeRegion(attribute: String, region: String) = endpoint.edit()
        .putStringSet(attribute, regions(attribute) - region)
        .remove("${attribute}_name_$region")
        .remove("${attribute}_count_$region")
        .apply()
}
