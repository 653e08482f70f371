/*
 * Shows the long-range forecast: onCreate asks BaseApi for the "uk-6-15" and "uk-16-30" regional
 * texts, zips them into one pair and, on the main thread, hands that pair to showForecasts, or
 * hands any failure to showError. showForecasts builds one LongRangeForecastView per text, adds
 * both to the container and flips to the content. The screen also observes warnings, reports the
 * first scroll to the bottom and the opening of the info screen through LongRangeTracker, and
 * binds the survey view. baseApi must be injected at the start of onCreate, before the requests
 * are built.
 */
package uk.gov.selrara.weather.android.ui.forecast

import analytics.LongRangeTracker
import api.BaseApi
import uk.gov.selrara.weather.android.databinding.ActivityLongRangeBinding
import longrange.LongRangeForecastView
import util.WarningsLoadResult
import warnings.WarningsLiveData
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import preferences.PreferencesManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import java.text.SimpleDateFormat
import java.util.Locale
import logging.AppLogger
import org.joda.time.LocalDate
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.config.FirebaseSurveyConfig
import uk.gov.selrara.weather.android.model.RegionalText

class LongRangeActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLongRangeBinding
    /**
     * Holds the zipped request's subscription until onDestroy disposes it.
     */
    private lateinit var disposable: CompositeDisposable

    lateinit var baseApi: BaseApi
    lateinit var preferencesManager: PreferencesManager

    /**
     * Built when the activity is constructed, so the application component must already exist by
     * then.
     */
    private val tracker = LongRangeTracker(SelraRaApplication.appComponent.analyticsTracker)

    private var warnings: WarningsLiveData? = null

    companion object Launcher {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, LongRangeActivity::class.java))
        }
    }

    private var reachedBottom = false
    private var contentAdded = false

    private fun formatUpdated(time: Long): String {
        // The pattern gives the hour with an AM/PM marker, then the time zone in brackets, then
        // "on" followed by the weekday, day, month and year, all in the device locale.
        val updatedTime = SimpleDateFormat("ha '('z')' 'on' E d MMM yyyy", Locale.getDefault()).format(time)
        return "Updated at $updatedTime"
    }

    /**
     * Formats both ends with the same pattern, the end first moved back a day by minusDays(1).
     */
    private fun formatRange(start: Long, end: Long): String {
        val dateFormat = SimpleDateFormat("EEEE d MMM", Locale.getDefault())
        val startDate = dateFormat.format(start)
        // LocalDate reads the end instant in the default time zone, so an end stamp just after
        // midnight counts as the following day and the day subtraction then shows the last covered
        // day.
        val localEndDate = LocalDate(end)
        val updatedEndDate = localEndDate.minusDays(1)
        val endDate = updatedEndDate.toDate()
        val endText = dateFormat.format(endDate.time)
        return "$startDate to $endText"
    }

    private fun updateWarnings(result: WarningsLoadResult?) {
        // A null result leaves any warnings already shown in place.
        result?.let { binding.warningsView.showWarnings(it, true) }
    }

    // Reports the scroll to the end of the content only once.
    private fun onScrolled() {
        val contentBottom = binding.scrollView.getChildAt(0).bottom
        // Visible bottom is the viewport height plus the scroll offset; with content bottom 2000,
        // height 800 and scrollY 1200, 2000 <= 2000 and the event fires.
        val visibleBottom = binding.scrollView.height + binding.scrollView.scrollY
        if (contentBottom <= visibleBottom && !reachedBottom) {
            tracker.trackScrolledToBottom()
            reachedBottom = true
        }
    }

    private fun showForecasts(texts: Pair<RegionalText, RegionalText>) {
        val page1 = texts.first
        val page2 = texts.second

        // A pair arriving once the subscriptions are disposed adds no views.
        if (disposable.isDisposed) return

        val content1 = LongRangeForecastView(this)
        val content2 = LongRangeForecastView(this)
        // The first panel takes the 6 to 15 day period and its further outlook from the first
        // text.
        content1.setContent(formatRange(
                page1.periods.day6to15.getStartAtInMillis(),
                page1.periods.day6to15.getEndsAtInMillis()),
                page1.periods.day6to15.furtherOutlook,
                formatUpdated(page1.getCreationDateInMillis()))
        // The second panel takes the 16 to 30 day period and its month outlook from the second
        // text.
        content2.setContent(formatRange(
                page2.periods.day16to30.getStartAtInMillis(),
                page2.periods.day16to30.getEndsAtInMillis()),
                page2.periods.day16to30.monthOutlook,
                formatUpdated(page2.getCreationDateInMillis()))

        binding.forecastContainer.addView(content1)
        binding.forecastContainer.addView(content2)

        // Only the first panel starts expanded.
        content1.expand()

        // Moves the flipper on to its next child once both panels are in the container.
        binding.viewFlipper.showNext()

        contentAdded = true
    }

    private fun showError(e: Throwable) {
        // Swaps the flipper out for the error view, where the retry button lives.
        binding.errorView.visibility = View.VISIBLE
        binding.viewFlipper.visibility = View.GONE
        AppLogger.error("LR Forecast uk-6-15 failed with: ${e.message}")
    }

    override fun finish() {
        super.finish()
        @Suppress("DEPRECATION")
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        SelraRaApplication.instance.component.inject(this)

        binding = ActivityLongRangeBinding.inflate(layoutInflater)
        // Created before any subscription is added; onDestroy disposes it, so a load goes on while
        // the screen is paused or stopped.
        disposable = CompositeDisposable()
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        // Clears the toolbar title so the action bar shows only the up arrow.
        actionBar.title = null

        warnings = WarningsLiveData("1778821565543022396").apply {
            observe(this@LongRangeActivity) { updateWarnings(it) }
        }

        binding.infoButton.setOnClickListener { LongRangeInfoActivity.launch(this);  }
        // recreate runs onDestroy and then onCreate again, disposing the old subscription and
        // requesting both texts afresh.
        binding.retryButton.setOnClickListener { recreate(); }

        // Starts with the flipper shown and the error view hidden, which also resets the state on
        // retry.
        binding.viewFlipper.visibility = View.VISIBLE
        binding.errorView.visibility = View.GONE

        val api6to15  = baseApi.getRegionalText("uk-6-15")
        val api16To30 = baseApi.getRegionalText("uk-16-30")

        // zip emits only once both requests have succeeded; if either fails, showError runs and no
        // panel is added.
        val zipped = api6to15.zipWith(api16To30, BiFunction { first: RegionalText, second: RegionalText -> Pair(first, second) })
        val subscription = zipped.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showForecasts, this::showError)

        disposable.add(subscription)

        binding.infoButton.setOnClickListener { LongRangeInfoActivity.launch(this) }

        // Each setOnClickListener call replaces the previous one, so this listener, which tracks
        // the tap before launching, is the one in effect.
        binding.infoButton.setOnClickListener {
            tracker.trackInfoOpened()
            LongRangeInfoActivity.launch(this)
        }

        binding.scrollView.viewTreeObserver.addOnScrollChangedListener { onScrolled() }

        val info = FirebaseSurveyConfig.current()
        binding.surveyView.bindSurvey(info, tracker)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The system up arrow acts like the back button.
            android.R.id.home -> onBackPressedDispatcher.onBackPressed()
        }

        // Returns true for every item, so no menu selection is passed on.
        return true
    }
}
