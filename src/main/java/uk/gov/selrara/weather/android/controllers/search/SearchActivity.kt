/*
 * Runs the location search screen, which other screens open for a result, and reacts to the
 * injected SearchView's callbacks. Typed text is sent to baseApi; results go back to the view, and
 * each pick is moved to the front of an in-memory recent list that is written to the database on
 * every pause. A pick then ends one of three ways: in add-location mode the nearest site is
 * fetched, the location is saved and result 7 is returned; a mountain location opens a region URL
 * in another app; anything else returns result 6. All subscriptions share one CompositeDisposable,
 * which is cleared on pause and disposed on destroy.
 */
package uk.gov.selrara.weather.android.controllers.search

import analytics.AnalyticsTracker
import analytics.EventLogger
import analytics.SearchAnalytics
import callbacks.SearchCallbacks
import views.SearchView
import uk.gov.selrara.weather.android.databinding.ActivitySearchBinding
import utils.AccessibilityUtils
import util.ConnectivityUtils
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import com.google.common.collect.Iterables
import preferences.PreferencesManager
import settings.NotificationSettings
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import store.LocationStore
import db.DbManager
import services.ForecastService
import api.BaseApi
import di.LazyIntent
import logging.AppLogger
import uk.gov.selrara.weather.android.RequestCode
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.injection.modules.SearchModule
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.MetResponse
import uk.gov.selrara.weather.android.model.MetSite
import uk.gov.selrara.weather.android.model.MountainRegion
import uk.gov.selrara.weather.android.notifications.NotificationsManager

/**
 * Both the activity and the SearchCallbacks that SearchModule wires to the view, so user actions
 * in the view come back here as the overridden callbacks.
 */
class SearchActivity : AppCompatActivity(), SearchCallbacks {

    companion object {
        /**
         * Animates the given view into the search screen through the shared transition name; the
         * result returns to the caller's onActivityResult under RequestCode.SEARCH.
         */
        fun startFromActivity(activity: Activity, view: View) {
            val intent = Intent(activity, SearchActivity::class.java)
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity,
                    view,
                    activity.getString(R.string.transition_search)
            )
            activity.startActivityForResult(intent, RequestCode.SEARCH.code, options.toBundle())
        }

        /**
         * Same as startFromActivity, but started through the fragment so the result is delivered
         * to the fragment.
         */
        fun open(fragment: Fragment, view: View) {
            val intent = Intent(fragment.context, SearchActivity::class.java)
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    fragment.requireActivity(),
                    view,
                    fragment.getString(R.string.transition_search)
            )
            fragment.startActivityForResult(intent, RequestCode.SEARCH.code, options.toBundle())
        }

        /**
         * Opens without a shared-element transition.
         */
        fun openFromShortcut(fragment: Fragment) {
            val intent = Intent(fragment.context, SearchActivity::class.java)
            fragment.startActivityForResult(intent, RequestCode.SEARCH.code)
        }

        /**
         * Reads the extras written by handleLocationSelected or saveLocationAndFinish; a result
         * from the plain path carries no save flag, so locationWasSaved reads as false.
         */
        fun fromIntent(intent: Intent?): ActivityResult? {
            intent?.let {
                return ActivityResult().apply {
                    locationWasSaved = intent.getBooleanExtra("location_was_saved", false)
                    location = intent.getParcelableExtra("location")
                }
            }
            return null
        }

        /**
         * The ADD_LOCATION extra is what switches handleLocationSelected into fetch-and-save mode.
         */
        fun launch(activity: Activity) {
            val intent = Intent(activity, SearchActivity::class.java)
            intent.putExtra("ADD_LOCATION", true)
            activity.startActivityForResult(intent, 7)
        }
    }

    /**
     * Caller-side view of the returned intent, built by fromIntent.
     */
    class ActivityResult {
        var locationWasSaved: Boolean = false
        var location: MetLocation? = null
    }

    /**
     * Filled by injectDependencies in onCreate; touching any of these fields earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var mView: SearchView
    @Inject lateinit var mDbManager: DbManager
    @Inject lateinit var mNotificationSettings: NotificationSettings
    @Inject lateinit var mLazyIntent: LazyIntent
    @Inject lateinit var mSearchAnalytics: SearchAnalytics
    @Inject lateinit var mForecastAnalytics: AnalyticsTracker
    @Inject lateinit var baseApi: BaseApi
    @Inject lateinit var preferencesManager: PreferencesManager
    @Inject lateinit var mNotificationsManager: NotificationsManager
    @Inject lateinit var aggregatorApi: ForecastService
    @Inject lateinit var crashlyticsTracker: EventLogger

    /**
     * Created in onCreate; onPause only clears it, so it stays usable across pause and resume
     * until onDestroy disposes it.
     */
    private lateinit var disposable: CompositeDisposable
    private lateinit var binding: ActivitySearchBinding

    /**
     * Most recent first, kept to five entries by addRecentLocation, and saved to the database in
     * onPause.
     */
    private var recentLocations: MutableList<MetLocation> = mutableListOf()
    // Set once a search error has been shown to the view
    private var searchErrorShown = false

    /**
     * Set on every pick; onSiteFetched reads it back to save the location once the site arrives.
     */
    private var selectedLocation: MetLocation? = null
    private var selectedSite: MetSite? = null

    /**
     * Keeps the loaded list itself, so later addRecentLocation edits and the onPause save act on
     * this list.
     */
    override fun onRecentSearchesLoaded(recentSearches: MutableList<MetLocation>) {
        recentLocations = recentSearches
        mView.setRecentSearches(recentSearches)
    }

    override fun onSavedLocationSelected(location: MetLocation) {
        mSearchAnalytics.trackSavedLocationSelected(location.formattedLocationName)
        handleLocationSelected(location)
    }

    override fun onCloseRequested() {
        supportFinishAfterTransition()
    }

    override fun onLocationSelected(location: MetLocation) {
        mSearchAnalytics.trackSearchResultSelected(location.formattedLocationName)
        handleLocationSelected(location)
    }

    /**
     * The recent list is updated before branching, so even a pick that ends in an error or leaves
     * the activity open is remembered.
     */
    private fun handleLocationSelected(location: MetLocation) {
        selectedLocation = location
        addRecentLocation(location)
        mView.setSearchText(location.formattedLocationName)

        // Reads the activity's launch intent; the local val in the last branch shadows it.
        if (intent.getBooleanExtra("ADD_LOCATION", false)) {
            // Blocks focus while the site loads; onSiteFetchComplete restores it when the save
            // completes empty or the fetch or save fails, and a successful save finishes the
            // activity instead.
            binding.searchInput.isFocusable = false
            fetchSiteForLocation(location)
        } else if ("mountain" == location.type) {
            loadMountainRegion(location.geohash)
        } else {
            val intent = mLazyIntent.get()
            intent.putExtra("location", location)
            // Result code 6 carries only the location, so fromIntent reports locationWasSaved as
            // false.
            setResult(6, intent)
            finish()
        }
    }

    /**
     * Matches on geohash, not object identity. With [A,B,C,D,E], picking C gives [C,A,B,D,E];
     * picking a new F drops E and gives [F,A,B,C,D]. A match is replaced by the newly passed
     * object.
     */
    private fun addRecentLocation(location: MetLocation) {

        val existing = Iterables.indexOf(recentLocations) { l: MetLocation ->
            l.geohash == location.geohash
        }

        if (existing != -1) {
            // Remove this location from its existing position and add at the front of the list
            recentLocations.removeAt(existing)
            recentLocations.add(0, location)
        } else {
            // Keep at most 5 recent locations
            if (recentLocations.size == 5) {
                recentLocations.removeAt(4)
            }
            recentLocations.add(0,location)
        }
    }

    private fun injectDependencies() {
        SelraRaApplication.instance.component
                .plus(SearchModule(this, this))
                .inject(this)
    }

    /**
     * Injection comes first because crashlyticsTracker and mDbManager are injected, and the
     * binding must exist before mView.setup receives it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        injectDependencies()
        disposable = CompositeDisposable()
        crashlyticsTracker.attach(this)
        mDbManager.open()
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        mView.setup(binding, window, imm)
    }

    override fun onDestroy() {
        super.onDestroy()
        mView.onDestroy()
        mDbManager.close()
        disposable.dispose()
    }

    /**
     * Saves the recent list on every pause, and clearing cancels any search, site fetch, save or
     * mountain request still running.
     */
    override fun onPause() {
        super.onPause()
        mDbManager.saveRecentSearches(recentLocations)
        disposable.clear()
    }

    /**
     * The connectivity subscription is re-created on each resume because onPause cleared it.
     */
    override fun onResume() {
        super.onResume()
        disposable.add(ConnectivityUtils.observeConnectivity().subscribe { this.onConnectivityChanged(it) })
    }

    /**
     * Asks for at most 10 matches with four exclusion filters; a failure goes to onSearchError
     * with the same search text.
     */
    override fun searchLocations(searchString: String) {
        disposable.add(baseApi.searchLocations(searchString, 10, "exclude-marine-offshore", "exclude-regions", "exclude-uk-location", "exclude-countries")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ this.showSearchResults(it) }
                ) { this.onSearchError(searchString, it) })
    }

    private fun showSearchErrorOnce() {
        if (!searchErrorShown) {
            searchErrorShown = true
            mView.showSearchError()
        }
    }

    /**
     * On reconnect, the current text is searched again only if SearchView.isSearchable accepts it;
     * offline, the view falls back to recent searches.
     */
    private fun onConnectivityChanged(connected: Boolean) {
        if (connected) {
            mView.onConnected()

            if (SearchView.isSearchable(mView.getSearchText())) {
                searchLocations(mView.getSearchText())
            }
        } else {
            mView.onDisconnected()
            showRecentSearches()
        }
    }

    /**
     * Announces the count for screen readers: 3 results picks the plural form for 3 and formats 3
     * into it. Each location's coordinates are decoded from its geohash in place before the same
     * objects are handed to the view.
     */
    private fun showSearchResults(locations: List<MetLocation>) {
        val msg = if (locations.isEmpty())
            getString(R.string.search_location_none)
        else
            resources.getQuantityString(R.plurals.search_location_found, locations.size, locations.size)

        binding.searchInput.announceForAccessibility(msg)

        mView.setSearchResults(locations.map {
            it.decodeCoordinates(it.geohash)
            return@map it
        })
    }

    /**
     * Online failures show the error at most once and are logged with the search text; offline
     * ones just show recent searches. In both cases the results are set to null.
     */
    private fun onSearchError(searchString: String, t: Throwable?) {
        if (ConnectivityUtils.isConnected()) {
            showSearchErrorOnce()
            val tags = hashMapOf("searchString" to searchString)
            crashlyticsTracker.logEvent("SearchActivity_fetchSearchLocations", tags)
            crashlyticsTracker.logException(t)
        } else {
            showRecentSearches()
        }
        mView.setSearchResults(null)
    }

    /**
     * Checks the database, not the in-memory list, before showing recent searches.
     */
    private fun showRecentSearches() {
        if (mDbManager.hasRecentSearches()) {
            mView.showRecentSearches()
        }
    }

    /**
     * Shows a blocking overlay. Offline, it shows the no-connection message and the close button
     * only hides the overlay.
     */
    private fun loadMountainRegion(geohash: String) {
        binding.mountainOverlay.visibility = View.VISIBLE

        if (!ConnectivityUtils.isConnected()) {
            binding.mountainProgress.visibility = View.GONE
            binding.mountainError.visibility = View.VISIBLE
            binding.mountainMessage.text = resources.getText(R.string.search_location_no_connection)

            binding.mountainClose.setOnClickListener { binding.mountainOverlay.visibility = View.GONE }
            return
        }

        binding.mountainProgress.visibility = View.VISIBLE
        binding.mountainError.visibility = View.GONE
        binding.mountainMessage.text = resources.getText(R.string.search_location_loading_mountain)

        // The local name shadows the field, so this.disposable below is the shared composite.
        val disposable = aggregatorApi.getMountainRegion(geohash)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ mountainRegion: MountainRegion ->
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(mountainRegion.url))
                    // The region URL is opened only if some app can handle it; the overlay is
                    // hidden either way.
                    if (AccessibilityUtils.canHandleIntent(this@SearchActivity, intent)) {
                        mForecastAnalytics.trackMountainRegionOpened(geohash, mountainRegion.region)
                        startActivity(intent)
                    }
                    binding.mountainOverlay.visibility = View.GONE
                }, { this.onMountainFetchError(geohash, it) })

        // Closing cancels only this request; adding it to the composite also lets onPause or
        // onDestroy cancel it.
        binding.mountainClose.setOnClickListener {
            disposable.dispose()
            binding.mountainOverlay.visibility = View.GONE
        }

        this.disposable.add(disposable)
    }

    /**
     * Leaves the overlay up in its error state, reusing the no-connection text; the close handler
     * set in loadMountainRegion still dismisses it.
     */
    private fun onMountainFetchError(geohash: String, t: Throwable?) {
        AppLogger.error(t, "Error fetching mountain forecast")

        val tags = hashMapOf("geohash" to geohash)
        crashlyticsTracker.logEvent("SearchActivity_fetchMountainRegion", tags)
        crashlyticsTracker.logException(t)

        binding.mountainProgress.visibility = View.GONE
        binding.mountainError.visibility = View.VISIBLE
        binding.mountainMessage.text = resources.getText(R.string.search_location_no_connection)
    }

    /**
     * Looks up the site for the picked location's coordinates and unwraps the response's data
     * before onSiteFetched.
     */
    private fun fetchSiteForLocation(location : MetLocation) {

        disposable.add(aggregatorApi
                .getSite(location.latitude, location.longitude)
                .map(MetResponse<MetSite>::data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    this.onSiteFetched(it)
                }) { this.onSiteFetchError(location, it) })
    }

    /**
     * The site is stored, and its coordinates and unitary authority overwrite the selected
     * location in place before saving, so the returned location carries the site's values.
     */
    private fun onSiteFetched(site: MetSite?) {
        selectedSite = site
        selectedLocation?.let { location ->

            // Overwrite the location latitude and longitude with the site's coordinates if the
            // site has successfully loaded.
            if (site != null) {
                location.latitude = site.latitude
                location.longitude = site.longitude
                location.unitaryAuthority = site.unitaryAuthority
            }

            // Success finishes with the save flag. Completion with no value only re-enables the
            // search field, leaving the activity open. An error also shows the search error.
            disposable.add(LocationStore.save(location).subscribe(
                    { this.saveLocationAndFinish(location, site, it) }, this::onSaveError, {
                            // On Complete
                            onSiteFetchComplete()
                },
            ))

        }
    }

    private fun onSiteFetchComplete() {
        // Re-enables the search field, which is made unfocusable while a location is being added;
        // this restores both flags that isFocusable = false cleared.
        binding.searchInput.isFocusableInTouchMode = true
    }

    /**
     * Re-enables the search field and shows the same error view used for search failures; the
     * activity stays open.
     */
    private fun onSaveError(t: Throwable?) {
        AppLogger.error(t, "Error saving location")
        onSiteFetchComplete()
        mView.showSearchError()
    }

    /**
     * Hands the location and site to notification settings before returning result 7, whose two
     * extras are what fromIntent reads.
     */
    private fun saveLocationAndFinish(location: MetLocation, site: MetSite?, locationWasSaved: Boolean) {

        mNotificationSettings.saveLocation(location, site, mNotificationsManager, mForecastAnalytics)
        val intent = mLazyIntent.get()
        intent.putExtra("location", location)
        intent.putExtra("location_was_saved", locationWasSaved)
        setResult(7, intent)
        finish()
    }

    /**
     * The failing coordinates are logged as strings; nothing is saved and the activity stays open
     * for another pick.
     */
    private fun onSiteFetchError(location: MetLocation, t: Throwable?) {

        val tags = hashMapOf("latitude" to location.latitude.toString(), "longitude" to location.longitude.toString())
        crashlyticsTracker.logEvent("SearchActivity_fetchSite", tags)
        crashlyticsTracker.logException(t)

        AppLogger.error(t,"Error fetching site for location")
        onSiteFetchComplete()
        mView.showSearchError()
    }
}
