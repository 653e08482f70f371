/*
 * Shows one location's forecast. onCreate reads the location and starting day from the intent and
 * calls load. load looks up the forecast site by coordinates, fetches that site's forecast and
 * zips it with the active warnings. show then builds the adapters once and calls showDay, which
 * rebinds every card to the selected day. The regional outlook and the nearby beaches arrive later
 * through their own requests, and the outlook triggers showDay again. All subscriptions share one
 * CompositeDisposable, which is disposed in onDestroy, and a place opened from search can be saved
 * from the menu.
 */
package uk.gov.selrara.weather.android.controllers.forecast

import adapter.ForecastDetailsAdapter
import adapters.ForecastTideTimesAdapter
import adapters.ForecastUvAdapter
import adapters.ForecastWindAdapter
import adapters.TextCellAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import controller.ForecastView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import listeners.TabSelectedListener
import logging.AppLogger
import managers.WarningsManager
import org.joda.time.DateTime
import recycler.ForecastSnapHelper
import recycler.WindItemDecorator
import settings.NotificationSettings
import store.LocationStore
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.RequestCode
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.WeatherMapActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.TemperatureInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.detail.DetailInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.pollution.PollutionInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.pollen.PollenInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.uv.UvInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.wind.BeachWindInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.wind.WindInfoActivity
import uk.gov.selrara.weather.android.controllers.settings.notifications.alerts.NotificationAlertsActivity
import uk.gov.selrara.weather.android.databinding.ActivityForecastBinding
import uk.gov.selrara.weather.android.model.Forecast
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.MetSite
import uk.gov.selrara.weather.android.model.regional.RegionalForecast
import uk.gov.selrara.weather.android.model.timestep.ForecastTimeStep
import uk.gov.selrara.weather.android.model.warnings.DayWarnings
import uk.gov.selrara.weather.android.model.warnings.Warnings
import uk.gov.selrara.weather.android.model.warnings.WarningsParams
import uk.gov.selrara.weather.android.ui.forecast.ForecastComponent
import utils.TemperatureFormatter

/**
 * The forecast for one location: a tab per day (with the day's warnings), the day's time steps,
 * and the day's cards, each of which opens its key or info screen.
 */
class ForecastActivity : AppCompatActivity(), ForecastView, TabSelectedListener {
    val component by lazy { ForecastComponent(this) }

    private val app get() = SelraRaApplication.appComponent
    private lateinit var binding: ActivityForecastBinding
    /**
     * Set in onCreate from the intent and never reassigned, so the whole screen works on one
     * location.
     */
    private lateinit var location: MetLocation
    private val disposables = CompositeDisposable()
    private var site: MetSite? = null
    /**
     * Null until load succeeds. showDay returns early while this or site is null.
     */
    private var forecast: Forecast? = null
    /**
     * Filled later by its own request. Until then the regional card is bound with null.
     */
    private var regional: RegionalForecast? = null
    /**
     * Starts from the intent's day and is clamped to the forecast's range in show. showDay updates
     * it on each tab change, so a late regional outlook redraws the same day.
     */
    private var selectedDay = 0
    /**
     * These adapters are created in show, so they must not be read before a forecast arrives. The
     * null checks in showDay keep them unread until then.
     */
    private lateinit var timeline: TextCellAdapter<ForecastTimeStep>
    private lateinit var windAdapter: ForecastWindAdapter
    private lateinit var uvAdapter: ForecastUvAdapter
    private lateinit var detailsAdapter: ForecastDetailsAdapter
    /**
     * Built eagerly, unlike the other adapters, because it needs no timezone.
     */
    private val tideAdapter = ForecastTideTimesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The location extra is required; starting this screen without it throws here.
        location = intent.getParcelableExtra(EXTRA_LOCATION)!!
        // Opens on the first day when no day is given.
        selectedDay = intent.getIntExtra(EXTRA_DAY, 0)
        binding = ActivityForecastBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = location.name
        binding.daysHeader.setOnTabSelectedListener(this)
        binding.temperatureView.setOnClickListener { startActivity(Intent(this, TemperatureInfoActivity::class.java)) }
        binding.mapThumbnail.bind(this)
        // A nearby beach opens a new forecast screen that is not from search. It passes on this
        // screen's current location and location list unchanged.
        binding.nearbyBeaches.onBeachSelected = { beach ->
            startActivity(ForecastActivity.intent(this, beach.asMetLocation(), 0, intent.getParcelableExtra(EXTRA_CURRENT_LOCATION),
                intent.getParcelableArrayListExtra(EXTRA_LOCATIONS), false))
        }
        load()
    }

    private fun load() {
        binding.statusText.setText(R.string.forecast_loading)
        val api = app.forecastService
        // A failed warnings request becomes an empty Warnings, so the forecast still shows, only
        // without warnings, instead of failing as a whole.
        val warnings = app.warningsService.fetchActive(WarningsParams()).onErrorReturn { Warnings() }
        // The site lookup comes first because the forecast URL is taken from the site's links.
        // zipWith then waits for both the forecast and the warnings before show runs on the main
        // thread.
        disposables.add(api.getSite(location.latitude, location.longitude).map { it.data }
            .flatMap { s ->
                api.getForecast(s.links.forecastUrl).map { s to it.data }
            }
            .zipWith(warnings) { siteForecast, w -> Triple(siteForecast.first, siteForecast.second, w) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (s, f, w) -> show(s, f, w) }, { error ->
                AppLogger.error(error, "Forecast failed")
                // Any failure of the site, forecast or zip leaves only this error text, because
                // show is never called.
                binding.statusText.setText(R.string.forecast_error)
            }))
    }

    private fun show(site: MetSite, forecast: Forecast, warnings: Warnings) {
        this.site = site
        this.forecast = forecast
        // The site's timezone is used for every hour label and day binding below.
        val timezone = site.timezone
        binding.statusText.visibility = View.GONE
        binding.cards.visibility = View.VISIBLE
        // One DayWarnings per forecast day, in the same order, so tab i gets day i's warnings.
        // Each day's start time selects which warnings belong to it.
        val dayWarnings = forecast.days.map { day ->
            DayWarnings().apply { this.warnings = warnings.warningsForDay(DateTime(day.dateInMillis)) }
        }
        // The site's authority decides which warnings cover the location.
        val located = MetLocation(location).apply { unitaryAuthority = site.unitaryAuthority ?: location.unitaryAuthority }
        binding.daysHeader.bindDays(forecast.days, timezone, dayWarnings, WarningsManager(), located, true)

        // Each cell has three lines: the hour in the site's timezone, the temperature, and the
        // chance of rain, or a dash when that is missing. The Fahrenheit setting is read again
        // each time a cell is formatted.
        timeline = TextCellAdapter {
            "${TextCellAdapter.hour(it.dateTimeStartInMillis, timezone)}\n${TemperatureFormatter.formatTemperature(it.actualTempCelsius, app.preferencesManager.usesFahrenheit())}\n${it.precipitationProbability ?: "-"}"
        }
        binding.timeSteps.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.timeSteps.adapter = timeline
        windAdapter = ForecastWindAdapter(timezone)
        binding.windView.setupRecyclerView(windAdapter, ForecastSnapHelper(), WindItemDecorator(resources.getDimensionPixelSize(R.dimen.five)))
        binding.windView.attachTimeline(binding.timeSteps)
        uvAdapter = ForecastUvAdapter(timezone)
        binding.uvView.setupRecyclerView(uvAdapter)
        detailsAdapter = ForecastDetailsAdapter(timezone)
        binding.moreDetails.setupList(detailsAdapter)
        binding.moreDetails.setupFilterClicks(detailsAdapter)
        binding.tideTimes.setupRecyclerView(tideAdapter, app.analyticsTracker, ForecastSnapHelper())
        // Lets the safety tips panel scroll the page to the tide card's current top position.
        binding.beachSafetyTipsView.onScrollToTidesRequested = { binding.scrollView.smoothScrollTo(0, binding.tideTimes.top) }
        binding.mountainSignPost.bind(site, app.analyticsTracker)
        binding.accuracyCard.setLocation(location.name, location.geohash)
        // Clamped so that a day from the intent beyond this forecast shows the last day. For
        // example, day 9 of a 7-day forecast becomes 6.
        showDay(selectedDay.coerceIn(0, forecast.days.size - 1))
        // Only a site with an outlook URL fetches the regional forecast. When it arrives, showDay
        // redraws the current day so the regional card fills in; a failure is only logged and
        // regional stays null.
        site.getOutlookUrl()?.let { url ->
            disposables.add(app.forecastService.getRegionalForecast(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ regional = it; showDay(selectedDay) }, { AppLogger.warn("Regional outlook failed: %s", it.message) }))
        }
        disposables.add(app.baseApi.getNearbyBeaches(location.latitude, location.longitude)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ beaches ->
                binding.nearbyBeaches.nearbyBeaches = beaches
                // The beaches card is hidden when the list is empty.
                binding.nearbyBeaches.visibility = if (beaches.isEmpty()) View.GONE else View.VISIBLE
            }, { AppLogger.warn("Nearby beaches failed: %s", it.message) }))
    }

    private fun showDay(index: Int) {
        // Tab taps before show has run are ignored, because forecast and site are still null.
        val forecast = forecast ?: return
        val timezone = site?.timezone ?: return
        selectedDay = index
        // index must be a valid day. Callers pass either the clamped value or the index of a tab
        // built from these days.
        val day = forecast.days[index]
        val fahrenheit = app.preferencesManager.usesFahrenheit()
        binding.daysHeader.setSelectedTab(index)
        timeline.items = day.timeSteps
        windAdapter.setTimeSteps(day.timeSteps)
        binding.temperatureView.bindTemperatures(day, day.timeSteps.firstOrNull(), resources, app.preferencesManager)
        // The regional card is keyed to the start of the first time step, or to the day's start
        // when the day has no steps.
        binding.regionalForecast.updateForecast(regional, day.timeSteps.firstOrNull()?.dateTimeStartInMillis ?: day.dateInMillis, fahrenheit)
        binding.windView.bindKey(this)
        binding.uvView.bindForecastDay(day, uvAdapter, this)
        binding.moreDetails.bindDetails(day, detailsAdapter, this)
        binding.airPollution.bindDay(day, timezone, resources, this)
        // The ad-free state is passed inverted, so this argument is true while the user has not
        // bought ad-free.
        binding.pollenView.bind(day, location, null, timezone, resources, false, !app.preferencesManager.isAdFree(), this)
        binding.pollenView.visibility = if (day.hasPollen()) View.VISIBLE else View.GONE
        binding.sunriseSunset.bindDay(day, timezone)
        binding.tideTimes.bindForecastDay(day, index, this, tideAdapter)
        val advice = day.beachSafetyAdvice
        // A beach shows the advice in its safety panel, beside the panel's help buttons.
        binding.beachSafetyMessages.visibility = if (advice == null || location.isBeach()) View.GONE else View.VISIBLE
        advice?.let { binding.beachSafetyMessages.setAdvice(it) }
        binding.beachSafetyTipsView.visibility = if (location.isBeach()) View.VISIBLE else View.GONE
        // The tips panel is always given the advice state, even while the panel itself is hidden
        // for a non-beach location.
        binding.beachSafetyTipsView.setBeachSafetyMessagesVisibility(if (advice == null) View.GONE else View.VISIBLE)
        advice?.let { binding.beachSafetyTipsView.setAdvice(it) }
    }

    override fun onDaySelected(index: Int) = showDay(index)

    override fun onLongRangeSelected() {}

    override fun showAirQualityKey(level: String?, date: String) =
        PollutionInfoActivity.launch(this, level, date, location.name, location)

    override fun showMapThumbnail() = WeatherMapActivity.launch(this, location.latitude, location.longitude)

    override fun showMoreDetails() = DetailInfoActivity.launch(this)

    override fun showPollenKey(level: String?, date: String, description: String?) =
        PollenInfoActivity.launch(this, level, date, description, location.name, location)

    /**
     * Passes the saved list as it is read now, not just this location, to the alerts screen.
     */
    override fun managePollenAlerts() = NotificationAlertsActivity.start(this, LocationStore.getLocations(), "notification_pollen")

    override fun showTideTimesKey() {
        AlertDialog.Builder(this).setTitle(R.string.tide_times_with_key).setMessage(R.string.tide_times_key)
            .setPositiveButton(android.R.string.ok, null).show()
    }

    override fun showUvKey() = UvInfoActivity.launch(this)

    override fun showWindKey() {
        // Beaches get their own wind key screen; every other location gets the general one.
        if (location.isBeach()) BeachWindInfoActivity.start(this, location) else WindInfoActivity.start(this, location)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // A place opened from search that is not saved yet can be added from here.
        if (intent.getBooleanExtra(EXTRA_FROM_SEARCH, false) && LocationStore.getLocations().none { it.geohash == location.geohash }) {
            menuInflater.inflate(R.menu.forecast_activity, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up finishes this screen instead of navigating to a parent, so any result set by
            // addLocation goes back to the caller.
            finish()
            return true
        }
        if (item.itemId == R.id.add_location) {
            addLocation()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** Saves the location (with its site's regions for alerts) and answers 6, so the dashboard shows its card. */
    private fun addLocation() {
        // The site's details are copied into the location before saving, so the stored JSON
        // includes them. Without a site, the location is saved without them.
        site?.let { LocationStore.setSite(location, it) }
        // No scheduler is set, so the preference read and write run on the main thread when
        // subscribing. The emitted value is not checked, so the steps below run whether the
        // location was added or was already saved.
        disposables.add(LocationStore.save(location).subscribe {
            NotificationSettings(app.preferencesManager).saveLocation(location, site, app.notificationsManager, app.analyticsTracker)
            // The same number as RequestCode.EDIT, returned to the caller of the FORECAST request.
            setResult(6)
            // The menu is rebuilt, and onCreateOptionsMenu now finds the geohash saved, so the add
            // button disappears.
            invalidateOptionsMenu()
            Toast.makeText(this, getString(R.string.forecast_location_added, location.name), Toast.LENGTH_SHORT).show()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops any pending site, forecast, outlook, beach or save callbacks from
        // touching views after the activity is destroyed.
        disposables.dispose()
    }

    companion object {
        /**
         * intent writes all five extras, so each one is present when this screen is started
         * through these helpers, though current and locations may hold null.
         */
        const val EXTRA_LOCATION = "location"
        const val EXTRA_DAY = "selected_day"
        const val EXTRA_CURRENT_LOCATION = "current_location"
        const val EXTRA_LOCATIONS = "locations"
        const val EXTRA_FROM_SEARCH = "from_search"

        /** The intent that opens the forecast of [location] at day [day]. */
        @JvmStatic
        fun intent(context: Context, location: MetLocation, day: Int, current: MetLocation?, locations: List<MetLocation>?, fromSearch: Boolean) =
            Intent(context, ForecastActivity::class.java)
                .putExtra(EXTRA_LOCATION, location)
                .putExtra(EXTRA_DAY, day)
                .putExtra(EXTRA_CURRENT_LOCATION, current)
                .putParcelableArrayListExtra(EXTRA_LOCATIONS, locations?.let { ArrayList(it) })
                .putExtra(EXTRA_FROM_SEARCH, fromSearch)

        /**
         * Always marks the screen as not opened from search, so the add button never appears.
         */
        @JvmStatic
        fun open(fragment: Fragment, location: MetLocation, day: Int, current: MetLocation?, locations: List<MetLocation>) =
            fragment.startActivityForResult(intent(fragment.requireActivity(), location, day, current, locations, false), RequestCode.FORECAST.code)

        /**
         * Like open, except the caller chooses fromSearch.
         */
        @JvmStatic
        fun openFromSearch(fragment: Fragment, location: MetLocation, day: Int, current: MetLocation?, locations: List<MetLocation>, fromSearch: Boolean) =
            fragment.startActivityForResult(intent(fragment.requireActivity(), location, day, current, locations, fromSearch), RequestCode.FORECAST.code)

        /**
         * For callers that are activities. Here locations may be null, unlike in the fragment
         * helpers, and the result still comes back under the FORECAST request code.
         */
        @JvmStatic
        fun launchForResult(activity: Activity, location: MetLocation, day: Int, current: MetLocation?, locations: List<MetLocation>?, fromSearch: Boolean) =
            activity.startActivityForResult(intent(activity, location, day, current, locations, fromSearch), RequestCode.FORECAST.code)
    }
}
