package store

import android.content.Context
import com.google.gson.Gson
import io.reactivex.Maybe
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.MetSite

/**
 * The saved locations, in the user's order, shared by the dashboard, edit, widgets, search and
 * settings screens. They are kept as JSON in the "locations" SharedPreferences; a location is
 * known by its geohash.
 */
object LocationStore {

    private const val KEY_LOCATIONS = "saved_locations"
    private val gson = Gson()

    /**
     * Preferences are fetched on each call, so every screen reads the latest write. apply()
     * updates memory at once.
     */
    private fun preferences() = SelraRaApplication.getAppContext().getSharedPreferences("locations", Context.MODE_PRIVATE)

    @JvmStatic
    fun getLocations(): List<MetLocation> =
        preferences().getString(KEY_LOCATIONS, null)?.let { gson.fromJson(it, Array<MetLocation>::class.java).toList() }
            ?: emptyList()

    /**
     * Keeps [locations] as the saved list (null leaves it as it is). [consent] is the user's
     * consent read by the caller, for sharing the list with the push service; the list is kept
     * either way.
     */
    @JvmStatic
    fun saveLocations(locations: List<MetLocation?>?, consent: Boolean) {
        // The list is written whatever consent says.
        if (locations != null) preferences().edit().putString(KEY_LOCATIONS, gson.toJson(locations)).apply()
    }

    /** Takes the forecast site's area and geohash into [location] (the dashboard, once it has looked the site up). */
    @JvmStatic
    fun setSite(location: MetLocation, site: MetSite) {
        // Only the passed object is changed. Nothing is stored until it is saved.
        location.unitaryAuthority = site.unitaryAuthority
        location.nearestGeohash = site.geohash
    }

    /** Adds the location at the end: emits true, or false when one with its geohash was saved already. */
    @JvmStatic
    fun save(location: MetLocation): Maybe<Boolean> = Maybe.fromCallable {
        val locations = getLocations()
        // A location counts as saved already when its geohash matches, whatever its name.
        if (locations.any { it.geohash == location.geohash }) {
            false
        } else {
            // The new location goes last, which keeps the user's order of the rest.
            preferences().edit().putString(KEY_LOCATIONS, gson.toJson(locations + location)).apply()
            true
        }
    }
}
