/*
 * Logs the app's named Firebase Analytics events, each with text parameters, through the context
 * given at construction. Each named method fixes an event name and its parameter keys and hands
 * them to track. logEvent passes a prepared Bundle on unchanged for other trackers, and
 * getInstance returns the tracker held by the application component.
 */
package analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.improverTrial.ImproverTrialStatus

/** The app-wide analytics events (component `analyticsTracker`); the screens' trackers send theirs through logEvent. */
class AnalyticsTracker(private val context: Context) {

    fun trackMountainRegionOpened(geohash: String, region: String?) =
        track("mountain_region_opened", "geohash" to geohash, "region" to region)

    fun trackLocationSaved(geohash: String) = track("location_saved", "geohash" to geohash)

    /**
     * Booleans go as the strings "true" and "false", and the trial status goes as its state value.
     */
    fun trackBannerShown(page: String, status: ImproverTrialStatus, optedIn: Boolean) =
        track("improver_banner_shown", "page" to page, "status" to status.state, "opted_in" to optedIn.toString())

    fun trackBannerHidden(page: String, status: ImproverTrialStatus, optedIn: Boolean) =
        track("improver_banner_hidden", "page" to page, "status" to status.state, "opted_in" to optedIn.toString())

    fun trackBannerFindOutMore(status: ImproverTrialStatus, optedIn: Boolean) =
        track("improver_banner_find_out_more", "status" to status.state, "opted_in" to optedIn.toString())

    /** [optIn]: the opt-in dialog, else the opt-out one. */
    fun trackOptDialogShown(optIn: Boolean) = track("improver_dialog_shown", "opt_in" to optIn.toString())

    fun trackOptDialogConfirmed(optIn: Boolean) = track("improver_dialog_confirmed", "opt_in" to optIn.toString())

    fun trackOptDialogCancelled(optIn: Boolean) = track("improver_dialog_cancelled", "opt_in" to optIn.toString())

    /** A survey invitation [action] (shown, taken, dismissed) on the screen [source]. */
    fun trackSurvey(source: String, action: String) = track("survey_$action", "source" to source)

    /** A long-range forecast [action]: card_clicked, info_opened, scrolled_to_bottom. */
    fun trackLongRange(action: String) = track("long_range_$action")

    fun trackMountainForecastLinkClicked(geohash: String, region: String?) =
        track("mountain_forecast_link", "geohash" to geohash, "region" to region)

    /** A tap on the tide table's paging buttons, [back] or forward. */
    fun trackTideTimesPaging(back: Boolean) = track("tide_times_paging", "direction" to if (back) "back" else "forward")

    /**
     * Every value is put as a String under its key, a null one included. For example,
     * trackSurvey("dashboard", "shown") arrives here as the event survey_shown with source
     * dashboard.
     */
    private fun track(event: String, vararg params: Pair<String, String?>) {
        val bundle = Bundle()
        params.forEach { (key, value) -> bundle.putString(key, value) }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
    }


    /**
     * Unlike track, the Bundle is logged as given, so callers may include number parameters, as
     * VideosAnalytics does with its count.
     */
    fun logEvent(name: String, params: Bundle) = FirebaseAnalytics.getInstance(context).logEvent(name, params)

    companion object {
        @JvmStatic
        fun getInstance(): AnalyticsTracker = SelraRaApplication.appComponent.analyticsTracker
    }
}
