package uk.gov.selrara.weather.android.controllers.warnings

import store.LocationStore
import uk.gov.selrara.weather.android.model.MetLocation

/** Saved locations and the stand-in's warning ids, for the warning screens' tests. */
object WarningsFixture {
    // ids of stubs/apiserver/data/warnings.json
    const val RED_RAIN = "9a1c0e52-5f7e-4b43-a7d1-2c1d6f0e0a03"
    /**
     * The yellow thunderstorm warning over London that the tests expect to be shown as cancelled.
     */
    const val CANCELLED_STORMS = "9a1c0e52-5f7e-4b43-a7d1-2c1d6f0e0a05"

    /** Saves London, Cardiff and Exeter. */
    fun saveLocations() {
        // The order is fixed: the tests read London at index 0 and Cardiff at index 1.
        val places = listOf("London" to "Greater London", "Cardiff" to "Cardiff", "Exeter" to "Devon")
        LocationStore.saveLocations(
            places.map { (place, area) -> MetLocation().apply { name = place; unitaryAuthority = area } }, false)
    }
}
