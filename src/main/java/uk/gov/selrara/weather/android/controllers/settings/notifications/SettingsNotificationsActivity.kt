/*
 * Loads the saved locations off the main thread each time the screen resumes, passes them to the
 * notifications manager, and enables the warning and pollen rows of the view when any location has
 * warnings switched on. The view calls back through the listener methods to open the alerts screen
 * for one type, passing the last loaded list, or to open search. The subscription starts in
 * onResume and is disposed in onPause, so no result is handled while paused. Until the first load
 * finishes, locations is null, and an alerts screen opened before then receives null.
 */
package uk.gov.selrara.weather.android.controllers.settings.notifications

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import preferences.PreferencesManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import store.LocationStore
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.controllers.search.SearchActivity
import uk.gov.selrara.weather.android.controllers.settings.notifications.alerts.NotificationAlertsActivity
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.notifications.NotificationsManager

class SettingsNotificationsActivity : CmpLaunchingActivity(), SettingsNotificationsListener {
    lateinit var settings: PreferencesManager
    lateinit var notificationManager: NotificationsManager

    private var locations: List<MetLocation>? = null
    /**
     * Assigned in every onResume and disposed in the matching onPause; the lifecycle runs onResume
     * before onPause, so it is set whenever it is disposed.
     */
    private lateinit var disposable: Disposable
    /**
     * Recomputed on every load; true only when at least one loaded location has warnings enabled.
     */
    private var hasMatchingLocation = false
    private lateinit var view: SettingsNotificationsView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before anything reads settings or notificationManager, both lateinit and
        // assigned nowhere else in this class.
        injectDependencies()
        view = SettingsNotificationsView(this)
        setContentView(view.inflate(layoutInflater))
        title = getString(R.string.notifications)
    }

    override fun onResume() {
        super.onResume()
        // The store is read on the io scheduler and the result delivered on the main thread,
        // because onLocationsLoaded binds the view.
        disposable = Single.fromCallable(LocationStore::getLocations)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { loadedLocations -> onLocationsLoaded(loadedLocations) }
    }

    override fun onPause() {
        super.onPause()
        disposable.dispose()
    }

    override fun setupToolbar(toolbar: Toolbar): ActionBar {
        setSupportActionBar(toolbar)
        // setSupportActionBar has just installed the toolbar, so supportActionBar is not null
        // here.
        return supportActionBar!!
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Returns true for every item, so no menu item falls through to the superclass.
        return true
    }

    override fun openWarningAlerts() {
        // The type string selects the mode of NotificationAlertsActivity and must equal the
        // literal that activity compares against.
        NotificationAlertsActivity.start(this, locations, "notification_warnings")
    }

    override fun openPollenAlerts() {
        NotificationAlertsActivity.start(this, locations, "notification_pollen")
    }

    override fun openSearch() {
        SearchActivity.launch(this)
    }

    private fun onLocationsLoaded(locations: List<MetLocation>?) {
        this.locations = locations
        notificationManager.setLocations(locations)
        hasMatchingLocation = anyLocationEnabled()
        refreshSettings()
    }

    /**
     * Stops at the first location whose geohash has warnings enabled; a null or empty list gives
     * false. With three locations where only the second is enabled, it returns true after two
     * checks.
     */
    private fun anyLocationEnabled(): Boolean {
        if (locations?.isNotEmpty() == true) {
            for (location in locations!!) {
                if (settings.isWarningsEnabled(location.geohash)) {
                    return true
                }
            }
        }
        return false
    }

    private fun injectDependencies() {
        SelraRaApplication.instance.component.inject(this)
    }


    /**
     * Both rows are bound from the same flag.
     */
    private fun refreshSettings() {
        view.bindWarningAlerts(hasMatchingLocation)
        view.bindPollenAlerts(hasMatchingLocation)
    }

    companion object {
        @JvmStatic
        fun launch(activity: Context) {
            val intent = Intent(activity, SettingsNotificationsActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
