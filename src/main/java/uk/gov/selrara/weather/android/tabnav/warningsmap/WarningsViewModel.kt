package uk.gov.selrara.weather.android.tabnav.warningsmap

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException
import okhttp3.CacheControl
import org.maplibre.geojson.FeatureCollection
import repository.WarningsResponse
import retrofit2.HttpException
import store.LocationStore
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.warnings.Warnings

/**
 * The warnings tab's state: the active warnings with their areas, the saved locations and whether
 * the map or the list is shown (at first as last saved).
 */
class WarningsViewModel : ViewModel() {

    enum class ViewMode { MAP, LIST }

    private val component = SelraRaApplication.appComponent
    /**
     * A stored mode of 1 means the list. Any other value, including unset, gives the map.
     */
    private val viewMode = MutableLiveData(if (component.preferencesManager.warningsViewMode == 1) ViewMode.LIST else ViewMode.MAP)
    /**
     * This stays null until the first load succeeds or fails.
     */
    private val result = MutableLiveData<Result<WarningsResponse.WarningsData>?>()
    private val disposables = CompositeDisposable()

    /** The last load, or why it failed. */
    val warningsResult: LiveData<Result<WarningsResponse.WarningsData>?> = result

    /** The saved locations, as an ArrayList (the details screen passes them on in a Bundle). */
    val locations: LiveData<List<MetLocation>> = MutableLiveData(ArrayList(LocationStore.getLocations()))

    /**
     * Loading starts as soon as the model exists, so the tab has data without waiting for a
     * refresh call.
     */
    init {
        refresh()
    }

    fun observeViewMode(owner: LifecycleOwner, observer: (ViewMode) -> Unit) = viewMode.observe(owner) { observer(it) }

    fun setViewMode(mode: ViewMode) {
        viewMode.value = mode
    }

    /** Loads the warnings again; when the server can't be reached, the copy in the HTTP cache, marked as such. */
    fun refresh() {
        // Only an IOException falls back to the HTTP cache. If the cached copy also fails, the
        // original network error is reported, not the cache miss. HTTP errors are never retried.
        // Results are set on the main thread.
        disposables.add(fetch(null)
            .onErrorResumeNext { e: Throwable ->
                if (e is IOException) fetch(CacheControl.FORCE_CACHE.toString()).onErrorResumeNext(Single.error(e)) else Single.error(e)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result.value = Result.success(it) }, { result.value = Result.failure(it) }))
    }

    private fun fetch(cacheControl: String?): Single<WarningsResponse.WarningsData> =
        component.warningsService.fetchActiveGeoJson(cacheControl).map { response ->
            val body = response.body()?.string() ?: throw HttpException(response)
            val warnings = component.gson.fromJson(body, Warnings::class.java)
            // A response with no network part was served entirely from the cache.
            warnings.isFromHttpCache = response.raw().networkResponse == null
            // This runs on every successful parse, including cached copies.
            component.warningTimeSteps.save(warnings)
            // The same body is parsed twice: as Warnings for the list and as GeoJSON features for
            // the map.
            WarningsResponse.WarningsData(warnings, FeatureCollection.fromJson(body))
        }

    /**
     * Disposing stops pending loads from writing results after the model is gone.
     */
    override fun onCleared() = disposables.dispose()
}

/** Hands a load's data to [onData], or its failure to [onError]. */
internal fun <T> Result<T>.handle(onData: (T) -> Unit, onError: (Throwable) -> Unit) = fold(onData, onError)
