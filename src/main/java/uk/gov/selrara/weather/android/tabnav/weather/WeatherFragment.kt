/*
 * Drives the weather dashboard screen. onCreateView injects dependencies, inflates the binding and
 * observes WeatherViewModel LiveData for layout, display mode, ads, premium state and prompts.
 * populateDashboard builds or reuses one view per layout item, keyed by a string in snapshotViews,
 * and bindSnapshotView feeds each weather card from its snapshot LiveData. Location errors from
 * the current-location card go to LocationPermissionCallback, which shows dialogs or launches the
 * permission request; the answer comes back through handleLocationPermissionResult. Site lookups
 * for the saved location list run as RxJava subscriptions held in locationDisposables, which each
 * observer pass replaces, and onPause and onResume report warning, widget and settings analytics.
 */
package uk.gov.selrara.weather.android.tabnav.weather

import analytics.Analytics
import analytics.EventLogger
import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import uk.gov.selrara.weather.android.databinding.FragmentWeatherBinding
import uk.gov.selrara.weather.android.databinding.SnapshotCurrentLocationBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import logging.AppLogger as Logger
import uk.gov.selrara.weather.android.RequestCode
import preferences.PreferencesManager
import sites.SiteRepository
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.ads.AdSlotView
import uk.gov.selrara.weather.android.controllers.forecast.ForecastActivity
import uk.gov.selrara.weather.android.controllers.search.SearchActivity
import uk.gov.selrara.weather.android.controllers.settings.SettingsActivity
import uk.gov.selrara.weather.android.controllers.settings.notifications.SettingsNotificationsActivity
import uk.gov.selrara.weather.android.controllers.warnings.WarningCentreActivity
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity
import uk.gov.selrara.weather.android.gdpr.clearConsentCache
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.MetResponse
import uk.gov.selrara.weather.android.model.MetSite
import uk.gov.selrara.weather.android.model.warnings.Warning
import uk.gov.selrara.weather.android.model.warnings.Warnings
import uk.gov.selrara.weather.android.takeover.Takeover
import uk.gov.selrara.weather.android.markdown.MarkdownActivity
import uk.gov.selrara.weather.android.ui.edit.DashboardLayout
import uk.gov.selrara.weather.android.ui.edit.EditActivity
import uk.gov.selrara.weather.android.videos.VideoLinkCardView
import util.DialogBuilder as Dialogs
import utils.ActivityUtils
import utils.LiveDataUtils
import widgetupdate.WidgetIdProvider
import store.LocationStore

@Suppress("TooManyFunctions", "LargeClass")
class WeatherFragment : Fragment() {

    /**
     * Read once from userPreferences in onCreateView and not updated later, so isConsentGranted
     * reports consent as it was when the view was created. CurrentLocationObserver saves with this
     * value, while LocationListObserver reads hasConsent afresh.
     */
    private var consentGranted = false

    /**
     * The injected fields stay null until onCreateView runs the component injection, so every !!
     * use of them must come after that call. Each takeover emitted here opens a markdown screen
     * through openTakeover.
     */
    @Inject
    @JvmField
    var takeoverObservable: Observable<Takeover>? = null

    @Inject
    @JvmField
    var errorReporter: EventLogger? = null

    @Inject
    @JvmField
    var userPreferences: PreferencesManager? = null

    @Inject
    @JvmField
    var siteRepository: SiteRepository? = null

    /**
     * Started in populateDashboard each time a non-empty layout arrives, then stopped and cleared
     * by the first snapshot emission in bindSnapshotView. It spans from building the dashboard to
     * the first forecast data.
     */
    private var forecastLoadTrace: Trace? = null

    val isConsentGranted: Boolean
        get() = this.consentGranted

    /**
     * Assigned in both onAttach and onCreateView; ViewModelProvider(this) returns the same
     * fragment-scoped instance, so both assignments yield one view model.
     */
    private var viewModel: WeatherViewModel? = null
    /**
     * Set in onCreateView and not cleared in onDestroyView; onPause checks it for null to cover a
     * fragment whose view was never created.
     */
    private var binding: FragmentWeatherBinding? = null

    /**
     * Non-null while the what's-new dialog is up, which stops a repeated WHATS_NEW prompt from
     * stacking a second dialog; onWhatsNewConfirmed resets it.
     */
    private var whatsNewDialog: AlertDialog? = null
    /**
     * Holds the site fetches for the latest location list. Each observer pass disposes the old
     * container and creates a new one, because a disposed CompositeDisposable disposes anything
     * added to it afterwards.
     */
    private var locationDisposables: CompositeDisposable? = null
    /**
     * The one location dialog currently tracked; dismissPendingDialog closes it before a new
     * location error is shown and when a location arrives.
     */
    private var pendingDialog: AlertDialog? = null
    /**
     * Notification or pollen dialog opened by updateFeedbackView; it is dismissed whenever the
     * prompt changes.
     */
    private var feedbackDialog: AlertDialog? = null

    /**
     * A val that is cleared, not disposed, in onDestroyView, so it still accepts the new takeover
     * subscription made when the view is created again.
     */
    private val takeoverDisposables = CompositeDisposable()

    /**
     * Keys are the location's formattedLocationName for saved locations, and "forecastVideo",
     * "currentLocation", "longRange" or "advert" plus the item type for the other cards. The
     * create methods fill it, and populateDashboard reuses a view whenever its key is present.
     */
    private val snapshotViews = ArrayMap<String, View>()

    // Snapshots still waiting for data after a pull to refresh
    private val pendingSnapshotLoads = AtomicInteger(0)

    /**
     * Last prompt handled by updateFeedbackView. Starting at NONE means a first NONE emission
     * returns early and changes nothing.
     */
    private var feedbackType: WeatherViewModel.Prompt? = WeatherViewModel.Prompt.NONE

    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed, before it is created, as registerForActivityResult requires.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> onNotificationPermissionResult(granted) }
    /**
     * The result maps each requested permission to whether it was granted.
     */
    private val locationPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results -> handleLocationPermissionResult(results) }

    // region permissions ---------------------------------------------------------------------------------------------------------------------------------------------------------------

    private fun handleLocationPermissionResult(results: Map<String, Boolean>) {
        // Either permission is enough. If the user grants only approximate location, coarse is
        // true and fine is false, and the location is still refreshed.
        if (results[Manifest.permission.ACCESS_COARSE_LOCATION] == true || results[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
            viewModel?.location()?.refresh()
        } else {
            viewModel?.onLocationPermissionDenied()
            // After a denial, a false rationale answer means the system will not ask again, so the
            // location source is told the permission is denied. The view model hears of every
            // denial.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                viewModel?.location()?.onPermissionDenied()
            }
        }
    }

    /**
     * Only an explicit true turns notifications on; false or null leaves the preference as it was.
     */
    private fun onNotificationPermissionResult(granted: Boolean?) {
        if (granted == true) {
            userPreferences?.setNotificationsEnabled(true)
        }
    }

    /**
     * Reached only from the notification dialog, which updateFeedbackView shows on API 33 and
     * above, where POST_NOTIFICATIONS exists. The request is recorded right after launch, before
     * the user answers.
     */
    private fun requestNotificationPermission() {
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)

        userPreferences!!.onNotificationPermissionRequested()
    }

    // endregion

    // region lifecycle ---------------------------------------------------------------------------------------------------------------------------------------------------------------
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Created here, before onCreateView, so the consent-closed callback below has a view
        // model. The host activity must be a CmpLaunchingActivity, or the cast throws.
        viewModel = ViewModelProvider(this).get(WeatherViewModel::class.java)

        (activity as CmpLaunchingActivity).setOnClosed {
            clearConsentCache()
            // Adding binding?.bannerAdSlot may put a null into the list; filterIsInstance drops
            // it, along with every snapshot view that is not an AdSlotView.
            viewModel!!.location().refresh()
            // The ad slots ask again, now with the consent given.
            (snapshotViews.values + binding?.bannerAdSlot).filterIsInstance<AdSlotView>().forEach { it.onScrollChanged() }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Every configuration change delivered to the fragment asks the view model to reload, so
        // cards redraw with the new configuration.
        viewModel!!.refresh()
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        super.onCreateOptionsMenu(menu, inflater)

        // The edit and settings items inflated here are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.weather_fragment, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Injection runs here rather than in onAttach, so injected fields may be used only from
        // this point on.
        SelraRaApplication
            .instance
            .component
            .inject(this)

        // Must follow injection, since errorReporter is null before it.
        errorReporter!!.attach(context)

        // Consent snapshot kept for isConsentGranted and CurrentLocationObserver.
        consentGranted = userPreferences!!.hasConsent()

        // Enable the use of the Fragment options menu
        setHasOptionsMenu(true)

        viewModel = ViewModelProvider(this).get(WeatherViewModel::class.java)
        // Inflated with attachToParent false; the fragment manager attaches the returned root.
        binding = FragmentWeatherBinding.inflate(layoutInflater, container, false)

        // Set the support action bar
        (activity as AppCompatActivity).setSupportActionBar(binding!!.toolbar)

        // supportActionBar is non-null only after setSupportActionBar above, so this order is
        // required for the !! to hold.
        actionBarSafe!!
            .setDisplayShowHomeEnabled(true)

        actionBarSafe!!.setDisplayShowTitleEnabled(false)

        // Load the banner ad once and leave room for it below the content
        val hasAnnouncedAd = booleanArrayOf(false)
        // hasAnnouncedAd is a one-element array so the lambda can change it across emissions. The
        // first non-null ad configuration binds the banner and sets the padding, and later
        // emissions do nothing.
        viewModel!!.ads().observe(viewLifecycleOwner) { adConfiguration ->
            applyAdPadding(
                hasAnnouncedAd,
                this,
                adConfiguration
            )
        }

        binding!!.emptyState.searchButton.setOnClickListener { view -> onSearchClicked(view) }
        // The toggles mirror mode.hourly, so exactly one is selected. Each weather card re-reads
        // the display mode, and the view model then reloads the data. A null mode would throw at
        // the !!.
        viewModel!!.displayMode.observe(viewLifecycleOwner) { mode ->
            binding!!.hourlyToggle.isSelected = mode!!.hourly
            binding!!.dailyToggle.isSelected = !mode.hourly
            for (entry in snapshotViews.entries) {
                if (entry.value is WeatherSnapshotView) {
                    (entry.value as WeatherSnapshotView).refreshDisplayMode()
                }
            }
            viewModel!!.refresh()
        }
        // Each layout emission rebuilds the dashboard through populateDashboard.
        viewModel!!.layout().observe(viewLifecycleOwner) { items -> populateDashboard(this, inflater, items) }
        binding!!.hourlyToggle.setOnClickListener { view -> onHourlyClicked(view) }
        binding!!.dailyToggle.setOnClickListener { view -> onDailyClicked(view) }
        binding!!.searchBar.searchButton.setOnClickListener { view -> onSearchButtonClicked(view) }
        // Pull to refresh arms the pending-load counter before reloading; see refreshOnPullDown.
        binding!!.swipeRefresh.setOnRefreshListener { refreshOnPullDown() }

        val observer = LocationListObserver()
        // This observer removes itself after its first emission, so it runs once for each created
        // view.
        viewModel!!.locations().observe(viewLifecycleOwner, observer)

        // Takeovers are delivered on the main thread because opening them starts an activity.
        // Errors are only logged.
        takeoverDisposables.add(
            takeoverObservable!!
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { takeover -> openTakeover(takeover) },
                    { throwable -> logTakeoverError(throwable) }
                )
        )

        // Two observers watch premium, and both run on every emission: this one hides or shows the
        // banner container, and the next may show the remove-ads prompt.
        viewModel!!.premium.observe(viewLifecycleOwner) { premium ->
            setAdSlotVisible(
                premium
            )
        }

        viewModel!!.premium.observe(viewLifecycleOwner) { showRemoveAdsPromptIfNeeded(it) }

        // Prompt changes drive the inline feedback card and the prompt dialogs.
        viewModel!!.prompt.observe(viewLifecycleOwner) { updateFeedbackView(it) }

        // Start the search when the launching intent asks for it
        if (requireActivity().intent.getBooleanExtra("START_SEARCH", false)) {
            // The extra is removed from the activity intent, so a later onCreateView on the same
            // activity does not open search again.
            requireActivity().intent.removeExtra("START_SEARCH")
            openSearchFromShortcut()
        }

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Takeover subscriptions and site fetches are cleared with the view; onCreateView
        // subscribes again.
        takeoverDisposables.clear()
        // Disposed rather than cleared; the next observer pass creates a fresh container.
        locationDisposables?.dispose()
        // Emptied so that the next view builds new cards instead of reusing views from the
        // destroyed hierarchy.
        snapshotViews.clear()
    }

    /**
     * Returning true marks the item as handled; other items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when {
        item.itemId == R.id.menu_edit -> {
            EditActivity.start(this)
            Analytics.logEvent("dashboard_edit_tap")
            true
        }

        item.itemId == R.id.menu_settings -> {
            SettingsActivity.launch(this)
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Collects the warning banners shown on weather cards and logs one analytics event describing
     * the first banner after sorting by level.
     */
    override fun onPause() {
        super.onPause()

        ActivityUtils.onActivityPaused(requireActivity())

        // Null when no view was ever created, in which case there are no banners to report.
        if (binding == null) {
            return
        }

        val warningBanners = ArrayList<SnapshotWarningBanners>()
        // Only WeatherSnapshotView children that have a shownWarning present are counted; other
        // cards are skipped.
        val counter = binding!!.dashboard.childCount

        for (i in 0 until counter) {

            if (binding!!.dashboard.getChildAt(i) is WeatherSnapshotView) {
                val view = binding!!.dashboard.getChildAt(i) as WeatherSnapshotView
                val currentWarning = view.shownWarning
                if (currentWarning.isPresent) {
                    // The banner title is taken from the card's warningBannerTitle and stored as a
                    // string.
                    val alertTitle =
                        (binding!!.dashboard.getChildAt(i) as WeatherSnapshotView).warningBannerTitle.get()
                    warningBanners.add(
                        SnapshotWarningBanners(
                            currentWarning.get(),
                            alertTitle.toString()
                        )
                    )
                }
            }
        }

        val bannersShown = warningBanners.isNotEmpty()
        if (bannersShown) {
            // Sorted ascending by the natural order of warningLevel, so the first entry has the
            // lowest-ordered level.
            warningBanners.sortWith(WarningBannerComparator())

            // The count includes the first banner itself, so it is at least 1. For levels [A, A,
            // B] with A first, the count is 2 and the text becomes "Multiple".
            var bannersSharingSeverity = 0
            for (warningBanner in warningBanners) {
                if (warningBanners[0].warningLevel == warningBanner.warningLevel) {
                    bannersSharingSeverity++
                }
            }

            val warningBannerText =
                if (bannersSharingSeverity > 1) "Multiple" else warningBanners[0].title
            Analytics.logEvent(
                "warning_banner_shown",
                mapOf(
                    "warning_severity" to
                        warningBanners[0].warningLevel.toString(),
                    "warning_banner_text" to
                        warningBannerText
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // Also refreshes location when the user comes back from the location settings screen
        // opened by LocationPermissionCallback.
        viewModel!!.location().refresh()

        // Widgets
        val appContext = SelraRaApplication.getAppContext()
        val preferences = SelraRaApplication.appComponent.widgetPreferences
        // For each placed widget, the provider's short class name is matched by substring into one
        // of four kinds. Widgets of other providers are counted in no kind, but are still checked
        // for the flag and the location name upgrade.
        val appWidgetIds = WidgetIdProvider.getWidgetIds(appContext)
        var noOfDaysWidget = 0
        var noOfHoursWidget = 0
        var noOfNextRainWidget = 0
        var noOfHoursDetailedWidget = 0
        var hasFlaggedWidget = 0
        for (appWidgetId in appWidgetIds) {

            val widgetClass = AppWidgetManager.getInstance(appContext).getAppWidgetInfo(appWidgetId).provider.shortClassName

            if (widgetClass.contains("WidgetDaysSimpleProvider")) {
                noOfDaysWidget++
            } else if (widgetClass.contains("WidgetHoursSimpleProvider")) {
                noOfHoursWidget++
            } else if (widgetClass.contains("WidgetHoursDetailedProvider")) {
                noOfHoursDetailedWidget++
            } else if (widgetClass.contains("WidgetNextRainSimpleProvider")) {
                noOfNextRainWidget++
            }

            if (preferences.isWidgetFlagged(appWidgetId)) {
                // A 0/1 marker: it becomes 1 if any widget is flagged and never goes back to 0.
                hasFlaggedWidget = 1
            }

            val location = preferences.getWidgetLocation(appWidgetId)
            // Widget locations whose names need upgrading are written back with the same location
            // object.
            if (location?.shouldUpgradeLocationName() == true) {
                preferences.setWidgetLocation(appWidgetId, location)
            }
        }

        Analytics.setUserProperty("widget_flag", hasFlaggedWidget.toString())
        Analytics.setUserProperty("widget_days_simple", noOfDaysWidget.toString())
        Analytics.setUserProperty("widget_hours_simple", noOfHoursWidget.toString())
        Analytics.setUserProperty("widget_next_rain", noOfNextRainWidget.toString())
        Analytics.setUserProperty(
            "widget_hours_detailed",
            noOfHoursDetailedWidget.toString()
        )
        // The total covers only the four counted kinds; for example, 2 daily and 1 hourly simple
        // widget give "3".
        Analytics.setUserProperty(
            "widget_total",
            (noOfDaysWidget + noOfHoursWidget + noOfNextRainWidget + noOfHoursDetailedWidget).toString()
        )

        Analytics.logEvent(
            "snapshots_on_screen",
            mapOf(
                "category" to
                if (viewModel!!.isHourly()) "hourly" else "daily"
            )
        )
        Analytics.setUserProperty("hourly", viewModel!!.isHourly().toString())
        Analytics.setUserProperty("location_count", viewModel!!.locationCount().toString())
        Analytics.setUserProperty("current_location", viewModel!!.hasCurrentLocation().toString())
        Analytics.setUserProperty("video", viewModel!!.hasVideo().toString())
        Analytics.setUserProperty("adverts", viewModel!!.hasAdverts().toString())
        Analytics.setUserProperty("long_range", viewModel!!.hasLongRange().toString())
        Analytics.setUserProperty("warning_count", viewModel!!.warningCount().toString())
        Analytics.setUserProperty("temperature_unit", viewModel!!.temperatureUnit())
        Analytics.setUserProperty("wind_speed_unit", viewModel!!.windSpeedUnit())

        // Reloads only when a layout has already been delivered; the first layout arrives through
        // the observer set up in onCreateView.
        if (viewModel!!.layout().value != null) {
            viewModel!!.reloadLayout()
        }

        // A new observer each resume that removes itself after one emission. LiveData gives an
        // observer registered on a resumed owner the current value at once. When both location
        // observers handle the same value, the later one disposes the fetches of the earlier and
        // starts its own.
        val observer = CurrentLocationObserver()
        viewModel!!.locations().observe(
            viewLifecycleOwner,
            observer
        )
    }

    // endregion

    // region ui update ---------------------------------------------------------------------------------------------------------------------------------------------------------------
    private fun updateFeedbackView(feedbackType: WeatherViewModel.Prompt?) {

        // A repeated prompt returns early, so dialogs and the inline card are not rebuilt for the
        // same value.
        if (feedbackType == this.feedbackType) {
            return
        }

        feedbackDialog?.dismiss()

        this.feedbackType = feedbackType
        val feedbackView = binding!!.feedbackWrapper
        // Removes the inline feedback card from the previous prompt, found by its "feedback" tag.
        feedbackView.removeView(feedbackView.findViewWithTag<View>("feedback"))

        when (feedbackType) {

            // Shown only when no what's-new dialog is already up.
            WeatherViewModel.Prompt.WHATS_NEW -> if (this@WeatherFragment.whatsNewDialog == null) {
                whatsNewDialog =
                    Dialogs.whatsNew(requireContext()) { dialogInterface, i ->
                        onWhatsNewConfirmed(dialogInterface, i)
                    }
                whatsNewDialog!!.show()
            }

            // Survey and rate-app prompts share one inline card and differ only in the review
            // action. Inserting at index 1 needs the wrapper to hold at least one child already.
            WeatherViewModel.Prompt.SURVEY, WeatherViewModel.Prompt.RATE_APP -> {
                val feedback =
                    layoutInflater.inflate(R.layout.feedback, feedbackView, false) as FeedbackView
                feedback.present(
                    if (feedbackType == WeatherViewModel.Prompt.RATE_APP) {
                        FeedbackView.ReviewAction.ACTION_ENJOYING_THE_APP
                    } else {
                        FeedbackView.ReviewAction.ACTION_SURVEY
                    }
                )
                feedback.tag = "feedback"
                feedbackView.addView(feedback, 1)
            }

            // Below API 33 nothing is shown, but feedbackType is still updated, so the same prompt
            // is not handled again.
            WeatherViewModel.Prompt.NOTIFICATIONS -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                feedbackDialog = Dialogs.notificationPermission(
                    requireContext()
                ) { dialogInterface, which ->
                    this.onNotificationPermissionAccepted(dialogInterface, which)
                }
                feedbackDialog!!.show()
            }

            // Both answers mark the pollen prompt as answered; accepting also opens the
            // notification settings.
            WeatherViewModel.Prompt.POLLEN -> {
                feedbackDialog = Dialogs.pollenNotifications(
                    context,
                    { dialogInterface, which: Int ->
                        this.onNotificationsPromptAccepted(dialogInterface, which)
                    },
                    { dialogInterface, which: Int ->
                        this.onNotificationsPromptDeclined(dialogInterface, which)
                    }
                )
                feedbackDialog!!.show()
            }

            else -> Unit
        }
    }

    /**
     * Marks what's new as seen and refreshes location. Clearing the field lets a later WHATS_NEW
     * prompt show a new dialog.
     */
    private fun onWhatsNewConfirmed(
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.dismiss()

        SelraRaApplication.appComponent.preferencesManager.setWhatsNewSeen()

        viewModel!!.location().refresh()

        whatsNewDialog = null
    }

    private fun onNotificationsPromptAccepted(
        dialog: DialogInterface,
        which: Int
    ) {
        viewModel!!.onPollenPromptAnswered()
        dialog.dismiss()
        SettingsNotificationsActivity.launch(requireContext())
    }

    private fun onNotificationsPromptDeclined(
        dialog: DialogInterface,
        which: Int
    ) {
        viewModel!!.onPollenPromptAnswered()
        dialog.dismiss()
    }

    /**
     * The permission request is launched before this dialog is dismissed.
     */
    private fun onNotificationPermissionAccepted(
        dialog: DialogInterface,
        which: Int
    ) {
        requestNotificationPermission()
        dialog.dismiss()
    }

    /**
     * Reconciles the dashboard with the layout items. removedSnapshots starts with every cached
     * key, and each item removes its own key; the keys left over have their views taken out of the
     * dashboard. For cached {A, currentLocation, longRange} and items [currentLocation, B], card B
     * is created, and A and longRange are removed. Their map entries remain, so they are reused if
     * they come back.
     */
    private fun populateDashboard(
        fragment: WeatherFragment,
        layoutInflater: LayoutInflater,
        items: List<DashboardLayout.Item>?
    ) {

        // A null layout means none is loaded yet, and nothing changes.
        if (items == null) return

        val isEmpty = items.isEmpty()
        if (isEmpty) {
            fragment.showEmptyDashboard()
        } else {
            fragment.forecastLoadTrace = FirebasePerformance.startTrace("WeatherTab-LoadTime")
            binding!!.dashboard.visibility = View.VISIBLE
            binding!!.emptyState.root.visibility = View.GONE
            binding!!.emptyStateMessage.visibility = View.GONE
        }

        // The hourly/daily toggle appears only when at least one item is a snapshot type.
        val containsSnapshot = items.any { layoutItem -> layoutItem.type().isSnapshot }

        binding!!.snapshotToggle.visibility = if (containsSnapshot) View.VISIBLE else View.GONE

        val removedSnapshots = HashSet<String>(fragment.snapshotViews.keys)

        for (layoutItem: DashboardLayout.Item in items) {
            val view: View? = when (layoutItem.type()) {
                DashboardLayout.ItemType.SAVED_LOCATION -> {
                    // Saved-location items must carry a location, or the !! throws.
                    val location = layoutItem.location()!!
                    val cached =
                        fragment.snapshotViews[location.formattedLocationName]
                    removedSnapshots.remove(location.formattedLocationName)
                    cached ?: fragment.createSnapshotView(layoutInflater, location)
                }
                DashboardLayout.ItemType.VIDEO -> {
                    val cached =
                        fragment.snapshotViews["forecastVideo"]
                    removedSnapshots.remove("forecastVideo")
                    cached ?: fragment.createVideoView(layoutInflater)
                }
                DashboardLayout.ItemType.CURRENT_LOCATION -> {
                    val cached =
                        fragment.snapshotViews["currentLocation"]
                    removedSnapshots.remove("currentLocation")
                    cached ?: fragment.createCurrentLocationView(layoutInflater)
                }
                DashboardLayout.ItemType.HOME_ADVERT_1,
                DashboardLayout.ItemType.HOME_ADVERT_2 -> {
                    // Built from the item type's string form, so the two advert slots get
                    // different keys.
                    val id = "advert" + layoutItem.type()
                    val cached =
                        fragment.snapshotViews[id]
                    removedSnapshots.remove(id)
                    cached ?: fragment.createAdView(
                        layoutInflater,
                        id,
                        layoutItem.type()
                    )
                }
                DashboardLayout.ItemType.LONG_RANGE -> {
                    val cached =
                        fragment.snapshotViews["longRange"]
                    removedSnapshots.remove("longRange")
                    cached ?: fragment.createLongRangeView(layoutInflater)
                }
            }

            try {
                // Each view is detached and appended in item order, so reused cards end up in the
                // new layout order. Newly created views have no parent yet.
                if (view != null && view.parent != null) {
                    (view.parent as ViewGroup).removeView(view)
                }
                binding!!.dashboard.addView(view)
            } catch (e: Exception) {
                Logger.warn(
                    "populateDashboard failed: %s",
                    e.message
                )
            }
        }

        for (removedId in removedSnapshots) {
            binding!!.dashboard.removeView(fragment.snapshotViews[removedId])
        }

        // Layouts without any snapshot item tell the ad source that there are no snapshots.
        if (!items.any { layoutItem -> layoutItem.type().isSnapshot }) {
            viewModel!!.ads().onNoSnapshots()
        }

        // Reloads the data once the views and their observers are in place.
        viewModel!!.refresh()
    }

    /**
     * Also used by LocationPermissionCallback when the hidden current-location card was the only
     * child.
     */
    private fun showEmptyDashboard() {
        binding!!.dashboard.visibility = View.GONE
        binding!!.snapshotToggle.visibility = View.GONE

        binding!!.emptyState.root.visibility = View.VISIBLE
        binding!!.emptyStateMessage.visibility = View.VISIBLE

        viewModel!!.ads().onNoSnapshots()
    }

    // endregion

    // region callbacks -----------------------------------------------------------------------------------------------------------------------------------------------------------------

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Unknown request codes fall to else. The result-code checks are compared to the literal
        // values as written.
        when (RequestCode.from(requestCode)) {

            RequestCode.SETTINGS -> viewModel!!.displayMode.reload()
            RequestCode.LOCATION_REQUEST -> viewModel!!.location()
                .refresh()
            // The returned "location" extra is required; a missing one throws at the !!.
            RequestCode.SEARCH -> if (resultCode == 6) {
                val location = intent?.getParcelableExtra<MetLocation>("location")
                loadSitesForLocation(location!!)
            }

            RequestCode.FORECAST -> if (resultCode == 6) {
                viewModel!!.reloadLayout()
            }

            RequestCode.EDIT -> if (resultCode == 200) {
                viewModel!!.reloadLayout()
            }

            else -> Unit
        }

        // Called after every result, whatever the request code.
        viewModel!!.onActivityResultHandled()
    }

    private fun onDailyClicked(view: View) {
        viewModel!!.setHourly(false)
    }

    private fun onSearchClicked(view: View) {
        openSearch(view)
    }

    private fun onSearchButtonClicked(view: View) {
        openSearch(view)
    }

    /**
     * Sets the counter to the number of snapshots, and each snapshot emission decrements it. With
     * 3 cards it goes 3, 2, 1, 0, and the spinner stops on the third emission.
     */
    private fun refreshOnPullDown() {
        pendingSnapshotLoads.set(viewModel!!.snapshotCount())
        viewModel!!.refresh()
    }

    private fun onHourlyClicked(view: View) {
        viewModel!!.setHourly(true)
    }

    /**
     * A long press on any card opens the editor, whatever the location. Returning true consumes
     * the press.
     */
    private fun onSnapshotEditRequested(location: MetLocation?): Boolean {
        EditActivity.start(this)
        Analytics.logEvent("dashboard_edit_tap")
        return true
    }

    /**
     * The event carries the failed site's coordinates, and then the exception is logged
     * separately.
     */
    private fun reportSiteFetchError(throwable: Throwable, data: HashMap<String, String>) {
        errorReporter!!.logEvent("WeatherFragment_fetchSite", data)
        errorReporter!!.logException(throwable)
    }

    // endregion

    inner class LocationListObserver : Observer<List<MetLocation?>?> {

        /**
         * Runs once per registration, then detaches. Consent is read here and captured by every
         * callback for this list. The notifications preference is synced to the current permission
         * state before the fetches start.
         */
        override fun onChanged(items: List<MetLocation?>?) {

            viewModel!!.locations().removeObserver(this)

            val isConsentGranted = userPreferences!!.hasConsent()
            userPreferences!!.setNotificationsEnabled(userPreferences!!.areNotificationsPermitted())

            // Each pass drops the fetches of the last list and creates a new container that holds
            // the fetches for this list.
            locationDisposables?.dispose()
            locationDisposables = CompositeDisposable()

            if (items != null) {
                // One site fetch per location, mapped to its data and handled on the main thread.
                // A null entry throws at location!!.
                items.forEach { location ->
                    locationDisposables!!.add(
                        SiteRepository.fetchSite(
                            siteRepository!!,
                            location!!.latitude,
                            location.longitude
                        )
                            .map(MetResponse<MetSite>::data)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { metSite ->
                                    LocationStore.setSite(
                                        location,
                                        metSite
                                    )
                                    // The list is saved after every single site result. With N
                                    // locations the full list is saved N times.
                                    LocationStore.saveLocations(
                                        items,
                                        isConsentGranted
                                    )
                                },
                                { e: Throwable ->
                                    val data = HashMap<String, String>()
                                    // Coordinates go into the error report so the failed lookup
                                    // can be identified.
                                    data["latitude"] = location.latitude.toString()
                                    data["longitude"] = location.longitude.toString()
                                    reportSiteFetchError(e, data)
                                }
                            )
                    )
                }
            }
        }
    }

    inner class CurrentLocationObserver : Observer<List<MetLocation?>?> {

        /**
         * Same flow as LocationListObserver, except that saves use the consent value cached when
         * the view was created.
         */
        override fun onChanged(items: List<MetLocation?>?) {

            viewModel!!.locations().removeObserver(this)

            userPreferences!!.setNotificationsEnabled(userPreferences!!.areNotificationsPermitted())

            // Disposes fetches still running from an earlier pass, including ones started by
            // LocationListObserver.
            locationDisposables?.dispose()
            locationDisposables = CompositeDisposable()

            if (items != null) {
                items.forEach { location ->
                    locationDisposables!!.add(
                        SiteRepository.fetchSite(
                            siteRepository!!,
                            location!!.latitude,
                            location.longitude
                        )
                            .map(MetResponse<MetSite>::data)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { metSite ->
                                    LocationStore.setSite(
                                        location,
                                        metSite
                                    )
                                    // Saves the whole list after each site result, with the cached
                                    // consent flag.
                                    LocationStore.saveLocations(
                                        items,
                                        this@WeatherFragment.isConsentGranted
                                    )
                                },
                                { e: Throwable ->
                                    val data = HashMap<String, String>()
                                    data["latitude"] = location.latitude.toString()
                                    data["longitude"] = location.longitude.toString()
                                    reportSiteFetchError(e, data)
                                }
                            )
                    )
                }
            }
        }
    }

    /**
     * Error branch for the current-location card: each location error hides the card, adjusts the
     * empty or ad state, then shows the dialog or request that matches the error reason.
     */
    private class LocationPermissionCallback(
        private val fragment: WeatherFragment,
        private val locationView: SnapshotCurrentLocationBinding
    ) : Consumer<LocationLiveData.LocationError> {

        override fun accept(value: LocationLiveData.LocationError) {
            // The Consumer entry point used by the location data's handle call.
            showLocationError(value)
        }

        fun showLocationError(error: LocationLiveData.LocationError) {

            // Only one location dialog is kept: the previous one is closed before the card is
            // hidden.
            fragment.dismissPendingDialog()
            locationView.root.visibility = View.GONE

            // The hidden card is still a child. If it is the only one, the empty state is shown
            // instead.
            if (fragment.binding!!.dashboard.childCount == 1 && fragment.binding!!.dashboard.getChildAt(0) === locationView.root) {
                fragment.showEmptyDashboard()
            } else if (fragment.binding!!.dashboard.childCount == 2) {
                val childClasses = HashSet<Class<*>>()
                childClasses.add(fragment.binding!!.dashboard.getChildAt(0).javaClass)
                childClasses.add(fragment.binding!!.dashboard.getChildAt(1).javaClass)

                if (childClasses.size == 2 && childClasses.contains(VideoLinkCardView::class.java)) {
                    fragment.viewModel!!.ads().onNoSnapshots()
                }
            }

            // One builder serves both the rationale dialog and the location services dialog.
            val dialogBuilder = AlertDialog.Builder(fragment.requireContext())

            when (error.reason()) {

                LocationLiveData.LocationError.Reason.NO_PERMISSION -> {

                    // When a rationale is due, a dialog explains first: OK launches the request
                    // and cancel reports a denial. Otherwise the request is launched directly.
                    if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        fragment.pendingDialog = Dialogs.locationRationale(
                            dialogBuilder,
                            android.R.string.ok,
                            { dialog, which -> onRequestPermissionsClicked(dialog, which) },
                            { dialog, _ -> onPermissionCancelled(dialog) }
                        )
                        fragment.pendingDialog!!.show()
                    } else {
                        fragment.locationPermissionLauncher.launch(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                        )
                    }
                }

                // The priming dialog's only button records that priming was shown, then refreshes
                // location.
                LocationLiveData.LocationError.Reason.NO_PRIME_SHOWN -> {
                    fragment.pendingDialog = Dialogs.locationPriming(fragment.requireContext()) { dialog, which ->
                        onLocationDialogLater(fragment, dialog)
                    }
                    fragment.pendingDialog!!.show()
                }

                // Offers the system location settings; skipping records that location services
                // were declined.
                LocationLiveData.LocationError.Reason.DISABLED_LOCATION_SERVICES -> {
                    fragment.pendingDialog = Dialogs.createLocationServicesDialog(
                        dialogBuilder, { dialog, which ->
                            openLocationSettings(fragment, dialog)
                        }
                    ) { dialog, _ -> onLocationSkipped(fragment, dialog) }
                    fragment.pendingDialog!!.show()
                }

                else -> Unit
            }
        }

        /**
         * Asks for the same two permissions as the direct path; the result arrives in
         * handleLocationPermissionResult.
         */
        private fun onRequestPermissionsClicked(dialog: DialogInterface, which: Int) {
            fragment.locationPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        }

        private fun onPermissionCancelled(dialog: DialogInterface) {
            fragment.viewModel!!.location().onPermissionDenied()
        }

        private fun onLocationDialogLater(fragment: WeatherFragment, dialog: DialogInterface) {
            dialog.dismiss()
            fragment.viewModel!!.location().onPrimingShown()
            fragment.viewModel!!.location().refresh()
        }

        private fun openLocationSettings(fragment: WeatherFragment, dialog: DialogInterface) {
            dialog.dismiss()
            // Opens the system location source settings; on return, onResume refreshes location.
            fragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }

        private fun onLocationSkipped(fragment: WeatherFragment, dialog: DialogInterface) {
            fragment.viewModel!!.location().onLocationServicesDeclined()
            dialog.dismiss()
        }
    }

    /**
     * Premium users get no banner container; every other value shows it.
     */
    private fun setAdSlotVisible(premium: Boolean) {
        binding!!.adBanner.adContainer.visibility = if (premium) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Runs only for the first non-null ad configuration. It binds the banner, and unless the user
     * is ad-free, sets the bottom padding of both the dashboard and the empty state to the banner
     * height. Left, top and right come from the dashboard for both views. For dashboard padding
     * (16, 8, 16, x) and a 150 px banner, both become (16, 8, 16, 150).
     */
    private fun applyAdPadding(
        hasAnnouncedAd: BooleanArray,
        fragment: WeatherFragment,
        adConfiguration: AdLiveData.AdTarget?
    ) {
        if (adConfiguration != null && !hasAnnouncedAd[0]) {
            binding!!.bannerAdSlot.bind(
                adConfiguration.location.orNull(),
                adConfiguration.adData.orNull()
            )

            if (!userPreferences!!.isAdFree()) {

                val adHeightPixels = AdSlotView
                    .parse("BANNER")
                    .getHeightInPixels(requireContext())

                val viewPaddings = intArrayOf(
                    binding!!.dashboard.paddingLeft,
                    binding!!.dashboard.paddingTop,
                    binding!!.dashboard.paddingRight
                )

                binding!!.emptyState.root.setPadding(
                    viewPaddings[0],
                    viewPaddings[1],
                    viewPaddings[2],
                    adHeightPixels
                )

                binding!!.dashboard.setPadding(
                    viewPaddings[0],
                    viewPaddings[1],
                    viewPaddings[2],
                    adHeightPixels
                )
            }

            // Set even for ad-free users, so later emissions never add the padding.
            hasAnnouncedAd[0] = true
        }
    }

    private fun logTakeoverError(throwable: Throwable) {
        Logger.error(
            throwable,
            "Takeover:error"
        )
    }

    private fun openTakeover(takeover: Takeover) {
        MarkdownActivity.launch(requireContext(), takeover.markdown, takeover.url, null, takeover.title)
    }

    /**
     * Premium users never see it. The prompt is recorded as shown before it opens.
     */
    private fun showRemoveAdsPromptIfNeeded(premium: Boolean) {
        if (premium) {
            return
        }

        if (!viewModel!!.shouldShowPrompt()) {
            return
        }

        viewModel!!.onPromptShown()

        Dialogs.prompt(AlertDialog.Builder(requireContext())).show()
    }

    private fun openSearch(view: View) {
        SearchActivity.open(
            this,
            view
        )
        Analytics.logEvent("search_tap")
    }

    private fun openSearchFromShortcut() {
        SearchActivity.openFromShortcut(this)
    }

    /**
     * Safe to call with no dialog open; it clears the field after dismissing.
     */
    private fun dismissPendingDialog() {
        if (pendingDialog != null) {
            pendingDialog!!.dismiss()
            pendingDialog = null
        }
    }

    // region layout creation -----------------------------------------------------------------------------------------------------------------------------------------------------------

    private fun createCurrentLocationView(inflater: LayoutInflater): WeatherSnapshotView {
        // Builds the current-location card and observes the location LiveData. Each emission goes
        // either to showCurrentLocation or to a new LocationPermissionCallback.
        val locationView = SnapshotCurrentLocationBinding.inflate(
            inflater,
            binding!!.dashboard,
            false
        )
        locationView.root.setLocationText(
            getString(R.string.my_location)
        )

        viewModel!!.location().observe(viewLifecycleOwner) { locationData ->
            locationData!!.handle(
                { location -> showCurrentLocation(locationView, location) },
                LocationPermissionCallback(this@WeatherFragment, locationView)
            )
        }

        snapshotViews["currentLocation"] =
            locationView.root
        return locationView.root
    }

    /**
     * Closes any location dialog, updates and binds the card, records the location in the view
     * model, and makes the card visible again after an error hid it.
     */
    private fun showCurrentLocation(locationView: SnapshotCurrentLocationBinding, location: MetLocation) {
        dismissPendingDialog()
        locationView.root.updateLocation(location)
        viewModel!!.onCurrentLocationFound(viewLifecycleOwner)
        bindSnapshotView(
            locationView.root,
            location
        )
        viewModel!!.setCurrentLocation(location)
        locationView.root.visibility = View.VISIBLE
    }

    private fun createLongRangeView(inflater: LayoutInflater): LongRangeView {
        val view = inflater.inflate(
            R.layout.snapshot_long_range,
            binding!!.dashboard,
            false
        ) as LongRangeView
        snapshotViews["longRange"] = view
        return view
    }

    /**
     * bindLocation runs before bindSnapshotView. The map key matches the key populateDashboard
     * looks up.
     */
    private fun createSnapshotView(
        inflater: LayoutInflater,
        location: MetLocation
    ): WeatherSnapshotView {
        val snapshotView = inflater.inflate(
            R.layout.snapshot_weather,
            binding!!.dashboard,
            false
        ) as WeatherSnapshotView
        snapshotView.bindLocation(location)
        bindSnapshotView(snapshotView, location)
        snapshotViews[location.formattedLocationName] = snapshotView
        return snapshotView
    }

    private fun createVideoView(inflater: LayoutInflater): VideoLinkCardView {
        val videoView: VideoLinkCardView = inflater.inflate(
            R.layout.snapshot_video,
            binding!!.dashboard,
            false
        ) as VideoLinkCardView

        // Every video emission rebinds the card.
        viewModel!!.video().observe(viewLifecycleOwner) { videos ->
            videoView.bindVideo(videos, false)
        }

        snapshotViews["forecastVideo"] =
            videoView
        // When premium becomes true, the videos are refreshed. A null premium value throws at the
        // !!.
        viewModel!!.premium.observe(viewLifecycleOwner) { premium ->
            if (premium!!) {
                viewModel!!.video().refreshVideos()
            }
        }

        return videoView
    }

    private fun createAdView(
        inflater: LayoutInflater,
        viewId: String,
        slot: DashboardLayout.ItemType?
    ): AdSlotView {
        // HOME_ADVERT_1 uses the first slot layout; any other value, null included, uses the
        // second.
        val layoutId = if (slot === DashboardLayout.ItemType.HOME_ADVERT_1) {
            R.layout.ad_home_slot_one
        } else {
            R.layout.ad_home_slot_two
        }

        val adView = inflater.inflate(
            layoutId,
            binding!!.dashboard,
            false
        ) as AdSlotView

        // Every ad emission reloads this slot with its location and ad data, as for the banner.
        viewModel!!.ads().observe(viewLifecycleOwner) { adConfiguration ->
            adView.bind(adConfiguration?.location?.orNull(), adConfiguration?.adData?.orNull())
        }

        snapshotViews[viewId] = adView
        return adView
    }

    /**
     * Wires a weather card to its data and its tap, long-press and warning handlers, and sends a
     * focus accessibility event to the scroll view.
     */
    private fun bindSnapshotView(
        snapshotView: WeatherSnapshotView,
        location: MetLocation
    ) {
        binding!!.scrollView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)

        // Each snapshot decrements the pull-to-refresh counter. Outside a refresh it goes negative
        // and never reaches 0 (0 to -1), and the isRefreshing check also guards it. The display
        // mode value must already be set, or the !! throws.
        viewModel!!.snapshot(location).observe(viewLifecycleOwner) { snapshotResource ->

            if (this@WeatherFragment.pendingSnapshotLoads.decrementAndGet() == 0 && binding!!.swipeRefresh.isRefreshing) {
                binding!!.swipeRefresh.isRefreshing = false
            }

            snapshotView.loadSnapshot(snapshotResource, viewModel!!.displayMode.value!!.units)

            // Every forecast is passed to the ad source; current-location cards also report the
            // location.
            viewModel!!.ads().onForecast(snapshotResource!!.forecast)
            if (location.isCurrentLocation) {
                viewModel!!.ads().onCurrentLocationForecast(
                    location,
                    snapshotResource.forecast
                )
            }

            // The first snapshot after a layout stops the load-time trace; later ones find it
            // null.
            if (this@WeatherFragment.forecastLoadTrace != null) {
                this@WeatherFragment.forecastLoadTrace!!.stop()
                this@WeatherFragment.forecastLoadTrace = null
            }
        }

        snapshotView.setTapHandler e@{
            // The tap payload is a pair of the location and a day index stored as any Number,
            // converted to Int.
            val forecastLocation = it!!.first as MetLocation
            val selectedDay = (it.second as Number).toInt()
            loadForecastForLocation(forecastLocation, selectedDay)
            return@e Unit
        }

        snapshotView.setLongPressCheck { location -> onSnapshotEditRequested(location) }

        snapshotView.setWarningClickHandler e@{ pair ->

            LiveDataUtils.observeOnce(viewModel!!.locations(), this@WeatherFragment) { siteList ->
                val sites = (siteList as List<MetLocation>).toMutableList()
                // The current location, if present, is appended to a copy of the saved sites
                // before the warning centre opens at the tapped warning.
                viewModel!!.currentLocation().map { location -> sites.add(location) }
                WarningCentreActivity.startWithWarnings(
                    context, pair!!.first as MetLocation?, sites, viewModel!!.warnings().value as Warnings?,
                    (pair.second as Warning)
                        .warningId, "home screen"
                )
            }
            return@e Unit
        }
    }

    private fun loadForecastForLocation(
        location: MetLocation,
        selectedDay: Int
    ) {
        // Waits for one locations value, then opens the forecast with the current location or
        // null.
        LiveDataUtils.observeOnce(viewModel!!.locations(), this) { siteList ->
            val sites = siteList as List<MetLocation>
            ForecastActivity.open(
                this@WeatherFragment,
                location,
                selectedDay,
                viewModel!!.currentLocation().orElse(null), sites
            )
        }
    }

    private fun loadSitesForLocation(location: MetLocation) {
        LiveDataUtils.observeOnce(viewModel!!.locations(), this) { siteList ->
            val sites = siteList as List<MetLocation>
            // Search results open the forecast at day 0, with the extra flag set to true.
            ForecastActivity.openFromSearch(
                this@WeatherFragment,
                location,
                0,
                viewModel!!.currentLocation().orElse(null),
                sites,
                true
            )
        }
    }

    // endregion

    private val actionBarSafe: ActionBar?
        get() = (activity as AppCompatActivity).supportActionBar

    /**
     * One banner shown on a card: its level is used for sorting and its title for the analytics
     * text.
     */
    data class SnapshotWarningBanners(val warningLevel: WarningLevel, val title: String)

    class WarningBannerComparator : Comparator<SnapshotWarningBanners> {

        override fun compare(warning: SnapshotWarningBanners, other: SnapshotWarningBanners): Int {
            // Orders by the natural ordering of warningLevel, ascending.
            return compareValues(warning.warningLevel, other.warningLevel)
        }
    }
}
