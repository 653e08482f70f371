/*
 * Parses survey settings from JSON and decides whether that survey is live right now. fromJson
 * returns a shared placeholder for an empty string, for "{}" and for any parse failure. Failures
 * are logged and reported before the placeholder is returned. enabled and key are recomputed on
 * every read, so enabled can change over time without a new object.
 */
package uk.gov.selrara.weather.android.config

import androidx.annotation.Keep

import com.google.gson.GsonBuilder

import java.util.Date

import dates.DateFormatter
import logging.AppLogger

import uk.gov.selrara.weather.android.SelraRaApplication

@Keep
data class FirebaseSurveyInfo(
    val url: String,
    val startDate: Date,
    val endDate: Date,
    val title: String?,
    val locationType: String?,
    val isNonInteractive: Boolean?
) {
    /**
     * Both bounds are strict, so the survey is off at exactly startDate and at exactly endDate; an
     * empty url turns it off regardless of the dates.
     */
    val enabled: Boolean
        get() = url.isNotEmpty() && Date().after(startDate) && Date().before(endDate)

    val key: String
        get() = url + "/" + DateFormatter.format(startDate)

    companion object {
        // Stands for "no survey configured"; never enabled because its url is empty.
        private val EMPTY = FirebaseSurveyInfo("", Date(), Date(), null, null, false)

        fun fromJson(json: String): FirebaseSurveyInfo {
            return try {
                if (json.isEmpty() || json == "{}") {
                    EMPTY
                } else {
                    GsonBuilder().create().fromJson(json, FirebaseSurveyInfo::class.java)
                }
            } catch (e: RuntimeException) {
                AppLogger.error(e, "Unreadable survey settings")
                SelraRaApplication.appComponent.eventLogger.logException(e)
                EMPTY
            }
        }
    }
}
