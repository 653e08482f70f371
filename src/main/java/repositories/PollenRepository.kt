package repositories

import callbacks.LocationsCallback
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import preferences.PreferencesManager
import store.LocationStore

/** The saved locations and the pollen region of each (that of its forecast site), for the pollen screen. */
class PollenRepository(private val callback: LocationsCallback, private val preferences: PreferencesManager) {
    private var loading: Disposable? = null

    fun getRegionId(geohash: String): String? = preferences.getPollenRegion(geohash)

    /** Loads the saved locations off the main thread and hands them to the callback on it. */
    fun fetchLocations() {
        // Each call replaces the disposable that stopUpdates disposes; the callback runs on the
        // main thread.
        loading = Single.fromCallable { LocationStore.getLocations() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { locations -> callback.onLocationsLoaded(locations) }
    }

    fun stopUpdates() {
        // After this the callback is not called for a load still running; before any fetch it does
        // nothing.
        loading?.dispose()
    }
}
