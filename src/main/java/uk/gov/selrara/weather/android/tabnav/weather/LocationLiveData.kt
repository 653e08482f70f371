/*
 * Publishes either a MetLocation for the device or a LocationError saying why there is none.
 * refresh checks, in order, the location permission, then whether location services are on, then
 * the last known fix. Only a found fix leads to an asynchronous site lookup whose result arrives
 * later. The two flags set by onPermissionDenied and onLocationServicesDeclined last only as long
 * as this object. On the next refresh they turn the prompting reasons into their declined
 * counterparts.
 */
package uk.gov.selrara.weather.android.tabnav.weather

import android.location.Location
import androidx.core.util.Consumer
import androidx.lifecycle.LiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.model.MetLocation
import utils.LocationUtils
import utils.PermissionUtils

/** The device's location for the current-location card, or why it is not known. */
class LocationLiveData : LiveData<LocationLiveData.LocationData>() {

    class LocationError(private val reason: Reason) {
        /** Only the first three lead to a dialog. */
        enum class Reason { NO_PERMISSION, NO_PRIME_SHOWN, DISABLED_LOCATION_SERVICES, PERMISSION_DENIED, SERVICES_DECLINED, NOT_FOUND }

        fun reason() = reason
    }

    /**
     * Exactly one of location and error is expected to be set; handle assumes a non-null error
     * whenever location is null.
     */
    class LocationData(private val location: MetLocation?, private val error: LocationError?) {
        fun handle(onLocation: (MetLocation) -> Unit, onError: Consumer<LocationError>) =
            if (location != null) onLocation(location) else onError.accept(error!!)
    }

    private val preferences = SelraRaApplication.appComponent.preferencesManager
    private var permissionDenied = false
    private var servicesDeclined = false

    /** Reads the last known location of the device, or tells why there is none. */
    fun refresh() {
        // When a fix is found, the else branch returns from refresh before assigning, so value
        // keeps its old content until lastKnown publishes the lookup.
        value = when {
            !PermissionUtils.hasLocationPermission() -> error(
                when {
                    permissionDenied -> LocationError.Reason.PERMISSION_DENIED
                    // Without permission, an earlier denial wins, then NO_PERMISSION when a
                    // rationale is due, and otherwise the priming reason.
                    preferences.shouldShowLocationRationale() -> LocationError.Reason.NO_PERMISSION
                    else -> LocationError.Reason.NO_PRIME_SHOWN
                }
            )
            // Services are only checked once permission is held; a declined dialog turns the
            // reason into SERVICES_DECLINED.
            !PermissionUtils.isLocationServicesEnabled() ->
                error(if (servicesDeclined) LocationError.Reason.SERVICES_DECLINED else LocationError.Reason.DISABLED_LOCATION_SERVICES)
            else -> LocationUtils.lastKnownLocation(SelraRaApplication.getAppContext())?.let { return lastKnown(it) }
                ?: error(LocationError.Reason.NOT_FOUND)
        }
    }

    /** The device's last known position as the forecast site found there, named as a saved location is. */
    private fun lastKnown(fix: Location) {
        // The lookup runs on the io scheduler and publishes on the main thread; any failure is
        // published as NOT_FOUND rather than as a stream error.
        SelraRaApplication.appComponent.forecastService.getSite(fix.latitude, fix.longitude)
            .map { LocationData(it.data.toMetLocation().apply { isCurrentLocation = true }, null) }
            .onErrorReturnItem(error(LocationError.Reason.NOT_FOUND))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { data -> value = data }
    }

    private fun error(reason: LocationError.Reason) = LocationData(null, LocationError(reason))

    fun onPermissionDenied() {
        // Set before refresh so the recomputed reason is PERMISSION_DENIED rather than a prompt.
        permissionDenied = true
        refresh()
    }

    /**
     * Only records that the priming prompt was shown; it does not refresh.
     */
    fun onPrimingShown() = preferences.setLocationPromptShown()

    fun onLocationServicesDeclined() {
        servicesDeclined = true
        refresh()
    }
}
