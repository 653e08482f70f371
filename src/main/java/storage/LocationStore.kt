package storage

import android.content.Context
import com.google.gson.Gson
import uk.gov.selrara.weather.android.model.MetLocation

/** The saved locations, in the user's order, kept as JSON in SharedPreferences. */
class LocationStore(context: Context) {

    private val prefs = context.getSharedPreferences("locations", Context.MODE_PRIVATE)

    fun getLocations(): List<MetLocation> =
        prefs.getString("saved", null)?.let { Gson().fromJson(it, Array<MetLocation>::class.java).toList() } ?: emptyList()

    /**
     * Keeps [locations] as the saved list (null leaves it as it is). [consent] is the user's
     * consent read by the caller, for sharing the list with the push service; the list is kept
     * either way.
     */
    fun saveLocations(locations: List<MetLocation>?, consent: Boolean) {
        if (locations != null) prefs.edit().putString("saved", Gson().toJson(locations)).apply()
    }
}
