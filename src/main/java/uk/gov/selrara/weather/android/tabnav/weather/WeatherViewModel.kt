/*
 * Holds the dashboard's state across configuration changes. reloadLayout builds the rows from the
 * saved locations. Each snapshot card asks snapshot() for a LiveData keyed by location, which is
 * created with a load on first use and kept in an insertion-ordered map. refresh fetches the
 * warnings first and only then replaces the load of every registered card, so each new load
 * carries its location's warning split. A load reads the hourly or daily mode when it is made, so
 * an existing load keeps its mode until the next refresh.
 */
package uk.gov.selrara.weather.android.tabnav.weather

import android.os.Build
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Optional
import model.VideoItem
import result.Result
import store.LocationStore
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.config.FirebaseSurveyConfig
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.Snapshot
import uk.gov.selrara.weather.android.model.warnings.Warnings
import uk.gov.selrara.weather.android.model.warnings.WarningsParams
import uk.gov.selrara.weather.android.ui.edit.DashboardLayout

/**
 * The dashboard's state: its rows (none without a saved location, so the empty state shows), the
 * hourly or daily mode, one snapshot load per location, the warnings, the video, the ads' targeting
 * and the prompt to show.
 */
class WeatherViewModel : ViewModel() {

    /**
     * Only one prompt is offered at a time; choosePrompt picks it.
     */
    enum class Prompt { NONE, WHATS_NEW, SURVEY, RATE_APP, NOTIFICATIONS, POLLEN }

    /** [units]: temperatures in Fahrenheit (the snapshot cards hand it on to their adapters). */
    class DisplayMode(val hourly: Boolean, val units: Boolean)

    /**
     * Each change builds a new DisplayMode, so observers always get hourly and units together;
     * reload keeps the current hourly flag, defaulting to hourly on the first call.
     */
    inner class DisplayModeLiveData : LiveData<DisplayMode>() {
        /** Reads the temperature unit again (after the settings). */
        fun reload() {
            value = DisplayMode(value?.hourly ?: true, preferences.usesFahrenheit())
        }

        fun setHourly(hourly: Boolean) {
            value = DisplayMode(hourly, preferences.usesFahrenheit())
        }
    }

    inner class VideoLiveData : LiveData<Result<VideoItem, Throwable>>() {
        /** Loads the newest forecast video. */
        fun refreshVideos() {
            // Only the first video of the list is published.
            disposables.add(
                app.videosApi.getVideos().observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ value = Result.Success(it.first()) }, { value = Result.Failure(it) })
            )
        }
    }

    private val app = SelraRaApplication.appComponent
    private val preferences = app.preferencesManager
    private val disposables = CompositeDisposable()
    /**
     * Calling reload here gives displayMode a value from construction, which isHourly relies on.
     */
    val displayMode = DisplayModeLiveData().apply { reload() }
    val premium: LiveData<Boolean> = MutableLiveData(preferences.isAdFree())
    /**
     * choosePrompt runs during field initialization, so preferences must be declared above this
     * line.
     */
    val prompt: LiveData<Prompt> = MutableLiveData(choosePrompt())
    private val locations = MutableLiveData<List<MetLocation?>?>()
    private val layout = MutableLiveData<List<DashboardLayout.Item>>()
    private val location = LocationLiveData()
    private val ads = AdLiveData()
    /**
     * The video fetch starts as the model is built, so app and disposables must be declared above.
     */
    private val video = VideoLiveData().apply { refreshVideos() }
    private val warnings = MutableLiveData<Warnings?>()
    /**
     * Saved locations are keyed by geohash and the device's location by one fixed key, so the
     * current-location card keeps a single slot as the device moves.
     */
    private val snapshots = LinkedHashMap<String, Pair<MetLocation, MutableLiveData<SnapshotRequest.SnapshotLoad>>>()
    private var currentLocation: MetLocation? = null

    init {
        // The init block comes after every property initializer, so locations and layout exist
        // when reloadLayout sets them.
        reloadLayout()
    }

    /**
     * The checks run in order and the first match wins; e.g. on the sixth launch, with what's new
     * seen, no active survey and no review, RATE_APP is chosen even if the notification and pollen
     * conditions also hold.
     */
    private fun choosePrompt(): Prompt = when {
        preferences.lastUpgradeVersion != 0 && !preferences.isWhatsNewSeen() -> Prompt.WHATS_NEW
        FirebaseSurveyConfig.current().let { it.enabled && !preferences.isSurveyDismissed(it.key) } -> Prompt.SURVEY
        preferences.appLaunchCount >= RATE_AFTER_LAUNCHES && !preferences.isReviewed() -> Prompt.RATE_APP
        // The notification prompt applies only on API 33 and later, where notification permission
        // is requested at runtime.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && preferences.appLaunchCount >= 2 &&
            !preferences.isNotificationPermissionRequested() -> Prompt.NOTIFICATIONS
        preferences.appLaunchCount >= 3 && !preferences.isPollenPromptAnswered() -> Prompt.POLLEN
        else -> Prompt.NONE
    }

    fun location() = location

    fun ads() = ads

    fun video() = video

    fun layout(): LiveData<List<DashboardLayout.Item>> = layout

    fun locations(): LiveData<List<MetLocation?>?> = locations

    fun warnings(): LiveData<Warnings?> = warnings

    fun currentLocation(): Optional<MetLocation> = Optional.ofNullable(currentLocation)

    fun setCurrentLocation(location: MetLocation) {
        currentLocation = location
    }

    /** A new device location: the card drops its observer of the last one's loads before binding again. */
    fun onCurrentLocationFound(owner: LifecycleOwner) = snapshots[""]?.second?.removeObservers(owner)

    fun onLocationPermissionDenied() = location.onPermissionDenied()

    /** Reads the saved locations again and lays out the rows. */
    fun reloadLayout() {
        val saved = LocationStore.getLocations()
        locations.value = saved
        // E.g. two saved locations give seven rows: current location, the two saved ones, the
        // first advert, the video, the second advert and long range.
        layout.value = if (saved.isEmpty()) emptyList() else
            listOf(DashboardLayout.Item(DashboardLayout.ItemType.CURRENT_LOCATION)) +
                saved.map { DashboardLayout.Item(DashboardLayout.ItemType.SAVED_LOCATION, it) } +
                listOf(DashboardLayout.ItemType.HOME_ADVERT_1, DashboardLayout.ItemType.VIDEO,
                    DashboardLayout.ItemType.HOME_ADVERT_2, DashboardLayout.ItemType.LONG_RANGE).map { DashboardLayout.Item(it) }
    }

    /** The snapshot loads of [location]; a new load comes with each refresh. */
    fun snapshot(location: MetLocation): LiveData<SnapshotRequest.SnapshotLoad> {
        // The current-location card shares one slot whatever place it is, so a new device location
        // reuses the old LiveData and its pending load until the next refresh.
        val key = if (location.isCurrentLocation) "" else location.geohash
        val data = snapshots[key]?.second ?: MutableLiveData(load(location))
        // The stored location is replaced on every call, so the next refresh loads the latest one.
        snapshots[key] = location to data
        return data
    }

    /** Loads the warnings, then each snapshot again. */
    fun refresh() {
        // A failed warnings fetch becomes an empty Optional, so the snapshots still reload, with
        // the warnings cleared and no warning split.
        disposables.add(
            app.warningsService.fetchActive(WarningsParams()).map { Optional.of(it) }.onErrorReturnItem(Optional.empty())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { loaded ->
                    warnings.value = loaded.orElse(null)
                    // Each registered card gets a brand-new load; observers of its LiveData see
                    // the old load replaced.
                    snapshots.values.forEach { (location, data) -> data.value = load(location) }
                }
        )
    }

    /**
     * The cached Single makes no request here; the site and snapshot calls run once, on the first
     * subscription.
     */
    private fun load(location: MetLocation): SnapshotRequest.SnapshotLoad {
        val hourly = isHourly()
        val service = app.forecastService
        // Looks up the site for the coordinates, then fetches the snapshot from the link the site
        // gives. A daily snapshot gets the site's timezone and the site name as its title. An
        // hourly one is titled with its weather summary.
        val loader = service.getSite(location.latitude, location.longitude).map { it.data }.flatMap { site ->
            if (hourly) {
                service.getHourlySnapshot(site.links.hourlySnapshotUrl).map { SnapshotResult.SnapshotData(it, it.weatherSummary.orEmpty()) }
            } else {
                service.getDailySnapshot(site.links.dailySnapshotUrl)
                    .map { it.setTimezoneId(site.timezone); SnapshotResult.SnapshotData(it as Snapshot, site.name) }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).cache()
        // The warning split comes from the warnings held when the load is made; before the first
        // refresh completes it is absent.
        return SnapshotRequest.SnapshotLoad(loader, Optional.ofNullable(warnings.value).map { WarningData.forLocation(location, it) })
    }

    fun setHourly(hourly: Boolean) = displayMode.setHourly(hourly)

    /**
     * Relies on displayMode always having a value, set by its reload at construction.
     */
    fun isHourly() = displayMode.value!!.hourly

    fun snapshotCount() = snapshots.size

    fun locationCount() = locations.value.orEmpty().size

    fun hasCurrentLocation() = currentLocation != null

    fun hasVideo() = layout.value.orEmpty().any { it.type() == DashboardLayout.ItemType.VIDEO }

    /**
     * premium is seeded at construction, so the !! holds; when it is true there are no adverts,
     * whatever the layout.
     */
    fun hasAdverts() = !premium.value!! && layout.value.orEmpty().any { it.type() == DashboardLayout.ItemType.HOME_ADVERT_1 }

    fun hasLongRange() = layout.value.orEmpty().any { it.type() == DashboardLayout.ItemType.LONG_RANGE }

    fun warningCount() = warnings.value?.warnings.orEmpty().size

    fun temperatureUnit() = if (preferences.usesFahrenheit()) "fahrenheit" else "celsius"

    fun windSpeedUnit() = preferences.windSpeedUnit()

    fun onPollenPromptAnswered() {
        // The stored answer keeps choosePrompt from offering POLLEN again; the current prompt is
        // cleared at once.
        preferences.setPollenPromptAnswered()
        (prompt as MutableLiveData).value = Prompt.NONE
    }

    /** A screen opened from the dashboard has answered: the prompt may have changed. */
    fun onActivityResultHandled() {
        (prompt as MutableLiveData).value = choosePrompt()
    }

    /** The remove-ads prompt shows once, from the tenth launch. */
    fun shouldShowPrompt() = preferences.appLaunchCount >= 10 && !preferences.isPromptShown()

    /**
     * Once recorded, shouldShowPrompt stays false afterwards.
     */
    fun onPromptShown() = preferences.setPromptShown()

    override fun onCleared() = disposables.dispose()

    companion object {
        // The launch count from which the rating prompt may be chosen.
        const val RATE_AFTER_LAUNCHES = 5
    }
}
