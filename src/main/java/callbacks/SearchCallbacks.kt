package callbacks

import uk.gov.selrara.weather.android.model.MetLocation

/** What the search screen's views and recent-search store hand back to the screen. */
interface SearchCallbacks {

    /**
     * DbManager calls this on the main thread with the stored list, in saved order.
     */
    fun onRecentSearchesLoaded(recentSearches: MutableList<MetLocation>)

    /** A recent search was picked. */
    fun onSavedLocationSelected(location: MetLocation)

    fun onCloseRequested()

    /** A search result was picked. */
    fun onLocationSelected(location: MetLocation)

    fun searchLocations(searchString: String)
}
