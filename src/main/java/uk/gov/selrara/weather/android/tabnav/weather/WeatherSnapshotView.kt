package uk.gov.selrara.weather.android.tabnav.weather

import events.TapEvent

import uk.gov.selrara.weather.android.databinding.ViewSnapshotBinding

import hourly.HourlyAdapter

import utils.DateUtils
import utils.WarningIcons

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import analytics.Analytics

import daily.DailyAdapter

import warningdata.WarningTimeSteps

import uk.gov.selrara.weather.android.model.DailySnapshot
import uk.gov.selrara.weather.android.model.HourlySnapshot
import uk.gov.selrara.weather.android.model.MetLocation

/**
 * A display of an hourly or daily weather forecast summary.
 */
class WeatherSnapshotView @SuppressLint("ClickableViewAccessibility") constructor(
    context: Context,
    attrs: AttributeSet?,
) : CardView(context, attrs) {
    /**
     * The visibility of the different parts of the view. Order IDs are the indices of the
     * state flipper's children.
     */
    enum class ViewState(val orderId: Int) {
        /** The view is showing forecast */
        CONTENT(0),

        /** Waiting for weather response and/or location loading */
        LOADING(1),

        /** The user's current location is not known yet */
        CURRENT_LOCATION_UNKNOWN(2),

        /** An error occurred while loading forecast  */
        ERROR_LOADING_FORECAST(3),
    }

    private val binding = ViewSnapshotBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Logical warning level currently displayed in the banner.
     */
    var shownWarning: java.util.Optional<WarningLevel> = java.util.Optional.empty()

    /**
     * The title being shown in the warning banner.
     */
    var warningBannerTitle: java.util.Optional<CharSequence> = java.util.Optional.empty()

    /**
     * The location whose forecast snapshot is being shown
     */
    private var location: MetLocation? = null

    /**
     * Optional handler to run when a time-step is clicked.
     */
    private var clickHandler: java.util.function.Function<TapEvent, Any>? = null

    /**
     * Optional handler to test if the view is long pressed.
     */
    private var longPressCheck: java.util.function.Function<MetLocation, Boolean>? = null

    /**
     * Optional handler to run if user clicks on a weather warning.
     */
    private var warningClickHandler: java.util.function.Function<TapEvent, Any>? = null

    init {
        binding.body.clipChildren = true
        // Detects single taps and long presses on the forecast list.
        val gestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onLongPress(e: MotionEvent) {
                    handleLongPress()
                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    handleTap()
                    // Returning false does not consume the tap, so list scrolling keeps working.
                    return false
                }
            })
        // Touches go to the gesture detector so single taps and long presses on the horizontal
        // list reach the card handlers; performClick keeps accessibility click handling working.
        binding.forecastList.setOnTouchListener { v, event ->
            v.performClick()
            gestureDetector.onTouchEvent(event)
        }
        binding.forecastList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.scrollIndicator.recyclerView = binding.forecastList
        binding.header.setOnClickListener { handleTap() }
        binding.locationText.setOnClickListener { handleTap() }
        binding.locationText.setOnLongClickListener { handleLongPress() }
        binding.body.setOnClickListener { handleTap() }
        binding.body.setOnLongClickListener { handleLongPress() }
        binding.forecastList.addOnScrollListener(ScrollListener())
        // The loading state shows until a snapshot has been bound.
        showState(ViewState.LOADING)
    }

    /** Remove the banner. */
    private fun clearWarning() {
        shownWarning = java.util.Optional.empty()
        warningBannerTitle = java.util.Optional.empty()
        binding.warningBanner.root.visibility = GONE
    }

    /**
     * If there are any warnings, show them using [WarningIcons]. Otherwise clear the banner.
     */
    private fun updateWarnings(warnings: java.util.Optional<WarningData.WarningsPair>) {
        if (!warnings.isPresent) {
            clearWarning()
            return
        }
        val currentWarnings = WarningTimeSteps.filterWarnings(warnings.get().primary)
        val upcomingWarnings = WarningTimeSteps.filterWarnings(warnings.get().fallback)

        // Both lists empty after filtering means nothing current to show, so the banner is removed
        // rather than left with stale data.
        if (currentWarnings.isEmpty() && upcomingWarnings.isEmpty()) {
            clearWarning()
            return
        }

        binding.warningBanner.root.visibility = VISIBLE
        // The banner only takes clicks when the card itself is clickable.
        binding.warningBanner.root.isClickable = this.isClickable
        // "upcoming" is true when the primary (current) list is empty, so the banner falls
        // back to the first warning of the fallback list (an upcoming one); warningsShown, the level
        // and the badge follow the same choice, while the title tells of a warning where the card's
        // place is, not one nearby.
        val upcoming = currentWarnings.isEmpty()
        val topWarning = if (upcoming) upcomingWarnings[0] else currentWarnings[0]
        // shownWarning and warningBannerTitle feed the tap analytics in handleTap, so they must be
        // set before the banner can be tapped.
        shownWarning = java.util.Optional
            .ofNullable(WarningLevel.toWarningLevel(topWarning.warningLevel, upcoming))
        val warningsShown = if (upcoming) upcomingWarnings.size else currentWarnings.size
        warningBannerTitle = java.util.Optional.ofNullable(
            WarningIcons.getWarningSummary(warningsShown > 1, resources, topWarning, false),
        )
        WarningIcons.applyBanner(
            topWarning,
            warningsShown,
            binding.warningBanner.root,
            resources,
            upcoming,
            context,
        )
        binding.warningBanner.root.setOnClickListener {
            // Throws if no warning click handler has been set before the banner is tapped; callers
            // must call setWarningClickHandler first.
            warningClickHandler!!.apply(TapEvent(location, topWarning))
        }
    }

    /**
     * Set a location to show.
     *
     * The loading state is shown until forecast data is bound.
     *
     * @param location the location to show the weather for; may be `null` if unknown
     */
    fun bindLocation(location: MetLocation?) {
        // The start drawable and the string are given by raw resource IDs.
        binding.locationText.setCompoundDrawablesWithIntrinsicBounds(2131231048, 0, 0, 0)
        binding.locationText.text = location?.formattedLocationName
        binding.locationText.tag = "current_location"
        binding.locationText.contentDescription =
            resources.getString(2132017934, location?.name)
        this.location = location
        // A new location drops any banner from the previous one until new warnings arrive.
        clearWarning()
        showLoading()
    }

    /** The hourly/daily mode changed: loading shows until the next snapshot is bound. */
    fun refreshDisplayMode() = showLoading()

    /**
     * Show the 'loading' state.
     */
    fun showLoading() {
        showState(ViewState.LOADING)
    }

    fun updateLocation(location: MetLocation) {
        binding.locationText.text = location.formattedLocationName
        binding.locationText.contentDescription = location.name
        this.location = location
    }

    fun setLocationText(text: String?) {
        binding.locationText.text = text
    }

    /**
     * Set the handler to run when a time-step is clicked.
     */
    fun setTapHandler(handler: java.util.function.Function<TapEvent, Any>?) {
        clickHandler = handler
    }

    /**
     * Set the handler that is asked whether a long press is handled.
     */
    fun setLongPressCheck(check: java.util.function.Function<MetLocation, Boolean>?) {
        longPressCheck = check
    }

    /**
     * Set the handler to run when the warning banner is clicked.
     */
    fun setWarningClickHandler(clickHandler: java.util.function.Function<TapEvent, Any>) {
        warningClickHandler = clickHandler
    }

    /**
     * Bind given weather data (hourly) to the view.
     */
    private fun bindHourly(
        snapshot: HourlySnapshot,
        title: String,
        warnings: java.util.Optional<WarningData.WarningsPair>,
        fahrenheit: Boolean,
    ) {
        var adapter = binding.forecastList.adapter
        // The adapter is reused when it already has the right type, so switching between hourly
        // and daily creates a new one, while repeat binds keep the existing adapter.
        if (adapter !is HourlyAdapter) {
            adapter = HourlyAdapter(context.resources)
        }
        adapter.setFahrenheit(fahrenheit)
        adapter.setTitle(title)
        adapter.setFilterSteps(snapshot.filterSteps())
        // Reassigning the same adapter would make the RecyclerView reset its views, so it is only
        // set when it changes.
        if (binding.forecastList.adapter !== adapter) {
            binding.forecastList.adapter = adapter
        }
        updateWarnings(warnings)
        updateUpdateTime(snapshot.apiResponseTime)
        showState(ViewState.CONTENT)
    }

    /**
     * Bind given weather data (daily) to the view.
     */
    private fun bindDaily(
        snapshot: DailySnapshot,
        title: String,
        warnings: java.util.Optional<WarningData.WarningsPair>,
        fahrenheit: Boolean,
    ) {
        var adapter = binding.forecastList.adapter
        if (adapter !is DailyAdapter) {
            adapter = DailyAdapter(context.resources)
        }
        adapter.setFahrenheit(fahrenheit)
        adapter.setTitle(title)
        // The daily adapter only gets the primary warnings; when warnings are absent, it keeps
        // whatever it was given before.
        warnings.ifPresent { pair: WarningData.WarningsPair -> (adapter as DailyAdapter).setWarnings(pair.primary) }
        adapter.setFilterSteps(snapshot.filterSteps())
        if (binding.forecastList.adapter !== adapter) binding.forecastList.adapter = adapter
        updateWarnings(warnings)
        updateUpdateTime(snapshot.apiResponseTime)
        showState(ViewState.CONTENT)

        // Daily rows report their own index, unlike taps on the card, which always report index 0.
        adapter.setOnItemTap { notifyItemTapped(it) }
    }

    /**
     * Show the given update [time], hiding the text view if there is nothing to show.
     *
     * @param time update time to show
     */
    private fun updateUpdateTime(time: Long?) {
        val text = DateUtils.formatUpdateTime(time)
        // An empty formatted time hides the label so no blank line is left.
        binding.updatedText.visibility = if (text.isEmpty()) GONE else VISIBLE
        binding.updatedText.text = text
    }

    /**
     * Start loading weather for this view.
     *
     * @param result the weather to show
     */
    fun loadSnapshot(result: SnapshotRequest.SnapshotLoad?, fahrenheit: Boolean) {
        // A null load leaves the current state, usually loading, in place.
        if (result == null) return
        result.loader?.subscribe(
            { data: SnapshotResult.SnapshotData? -> this.applyResult(result, fahrenheit, data) },
            { e: Throwable -> this.onLoadError(e) },
        )
    }

    /**
     * Apply forecast and warnings to the view.
     */
    private fun applyResult(
        result: SnapshotRequest.SnapshotLoad,
        fahrenheit: Boolean,
        data: SnapshotResult.SnapshotData?,
    ) {
        // A null result or a snapshot of another type is shown as an error instead of being bound.
        if (data?.snapshot is DailySnapshot) {
            bindDaily(
                snapshot = data.snapshot,
                title = data.title,
                warnings = result.warnings,
                fahrenheit = fahrenheit,
            )
        } else if (data?.snapshot is HourlySnapshot) {
            bindHourly(
                snapshot = data.snapshot,
                title = data.title,
                warnings = result.warnings,
                fahrenheit = fahrenheit,
            )
        } else {
            showState(ViewState.ERROR_LOADING_FORECAST)
        }
    }

    /**
     * Show the error state.
     */
    private fun onLoadError(e: Throwable) {
        showState(ViewState.ERROR_LOADING_FORECAST)
    }

    /**
     * Show a visibility state in this view.
     * Switches the view to display the given state (between 'loading', 'error', etc.).
     *
     * @param state the view state to show
     */
    private fun showState(state: ViewState) {
        // Setting the same child again is skipped, which avoids restarting the flipper animation.
        if (binding.stateFlipper.displayedChild != state.orderId) {
            binding.stateFlipper.displayedChild = state.orderId
        }
    }

    /**
     * Something was tapped on the view: track it and delegate it to the handler (if any)
     */
    private fun handleTap() {
        val isDaily = binding.forecastList.adapter is DailyAdapter
        if (shownWarning.isPresent) {
            val severity = shownWarning.get().toString()
            // Only reached with a banner shown; updateWarnings sets this title together with
            // shownWarning and clearWarning empties both, so get() is expected to find a value
            // here.
            val bannerText = warningBannerTitle.get().toString()
            Analytics.logEvent(
                if (isDaily) "daily_snapshot_tap_to_see" else "hourly_snapshot_tap_to_see",
                mapOf("warning_banner_severity" to severity,
                    "warning_banner_text" to bannerText),
            )
        } else {
            Analytics.logEvent(if (isDaily) "daily_snapshot_to_see" else "hourly_snapshot_to_see")
        }

        notifyItemTapped(0)
    }

    /**
     * The dedicated long press handler (see [setLongPressCheck]) is given the location of the cell if any.
     */
    private fun handleLongPress(): Boolean {
        val check = longPressCheck
        // A long press only counts as handled when a check is set, a location is known and the
        // check accepts it.
        return check != null && location != null && check.apply(location!!)
    }

    /**
     * If handler set, notifies it
     *
     * @param index index of the tapped item , 0 based
     * @see setTapHandler
     */
    private fun notifyItemTapped(index: Int) {
        if (clickHandler != null) {
            clickHandler!!.apply(TapEvent(location, index))
        }
    }

    /**
     * Custom scroll listener to track recycler view scroll.
     * When the scroll state becomes idle, scrolling has stopped and the analytic is fired.
     */
    private class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(
            recyclerView: RecyclerView,
            newState: Int,
        ) {
            // Track when the user stops scrolling.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Check if at end of the list
                val scrollToEnd =
                    recyclerView.computeHorizontalScrollExtent() + recyclerView
                        .computeHorizontalScrollOffset() == recyclerView
                        .computeHorizontalScrollRange()
                val isDaily = recyclerView.adapter is DailyAdapter
                Analytics.logEvent(
                    "snapshot_scrolled",
                    mapOf("scroll_to_end" to scrollToEnd,
                        "type" to
                            if (isDaily) "daily" else "hourly",
                        ),
                )
            }
        }
    }
}
