package uk.gov.selrara.weather.android.ui.edit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Optional
import store.LocationStore
import uk.gov.selrara.weather.android.model.MetLocation

/**
 * The edit screen's state: the current-location row followed by the saved locations, which the
 * user removes and reorders here; each change is saved to the LocationStore at once.
 */
class EditViewModel : ViewModel() {

    /** The location found for the device, if any. */
    class SearchResult(val location: Optional<MetLocation>)

    val actionModeEnabled = MutableLiveData(false)
    val permissionRequest = MutableLiveData(false)
    val locationServicesDialog = MutableLiveData(false)
    val editMode = MutableLiveData<Boolean>()
    val pendingLocationCheck: LiveData<Boolean> = MutableLiveData(false)
    val searchResult: LiveData<SearchResult> = MutableLiveData(SearchResult(Optional.empty()))
    val savedLocations: LiveData<List<MetLocation>> = MutableLiveData()
    val locationGranted: LiveData<Boolean> = MutableLiveData(false)
    private val mutableItems = MutableLiveData<List<DashboardLayout.Item>>()
    val items: LiveData<List<DashboardLayout.Item>> = mutableItems

    init {
        refresh()
    }

    /** Reads the saved locations again (they may have changed on another screen). */
    fun refresh() = show(LocationStore.getLocations())

    fun setLocationGranted(granted: Boolean) {
        (locationGranted as MutableLiveData).value = granted
        (pendingLocationCheck as MutableLiveData).value = !granted
    }

    /** Removes the saved location shown at item [position]. */
    fun remove(position: Int) {
        // Item 1 is locations[0], because item 0 is the current-location row.
        val locations = LocationStore.getLocations().toMutableList()
        locations.removeAt(position - 1)
        save(locations)
    }

    /** Moves the saved location shown at item [from] to item [to]. */
    fun move(from: Int, to: Int) {
        // The store is read, not items, so both must hold the same order. For example, from 1 to 3
        // moves the first location to third place.
        val locations = LocationStore.getLocations().toMutableList()
        locations.add(to - 1, locations.removeAt(from - 1))
        save(locations)
    }

    private fun save(locations: List<MetLocation>) {
        LocationStore.saveLocations(locations, false)
        show(locations)
    }

    private fun show(locations: List<MetLocation>) {
        (savedLocations as MutableLiveData).value = locations
        // There is always a current-location row, even with no saved locations.
        mutableItems.value = listOf(DashboardLayout.Item(DashboardLayout.ItemType.CURRENT_LOCATION)) +
            locations.map { DashboardLayout.Item(DashboardLayout.ItemType.SAVED_LOCATION, it) }
    }
}
