/*
 * Models a regional text forecast: issue and creation dates, a region, and two outlook periods,
 * each with its own start and end. All dates are kept as strings and converted to milliseconds on
 * each call through DateStrings.parseMillis. The short period adds a further outlook title and
 * text, and the long period adds a month outlook title and text.
 */
package uk.gov.selrara.weather.android.model

import util.DateStrings
import com.google.gson.annotations.SerializedName

class RegionalText(
        @SerializedName("issue_date") var issueDate: String,
        @SerializedName("creation_date") var creationDate: String,
        @SerializedName("region_id") var regionId: String,
        @SerializedName("region_name") var regionName: String,
        var periods: Periods
) {

    /**
     * Result depends entirely on how DateStrings.parseMillis handles the text; nothing is cached.
     */
    fun getCreationDateInMillis(): Long {
        return DateStrings.parseMillis(creationDate)
    }

    fun getIssueDateInMillis(): Long {
        return DateStrings.parseMillis(issueDate)
    }

    /**
     * Groups the two outlook periods; each carries start and end text and its own outlook title
     * and body.
     */
    class Periods(var day6to15: RegionalTextShortPeriod, var day16to30: RegionalTextLongPeriod) {
        /**
         * Open so that both period kinds share the start and end fields and their millisecond
         * conversions.
         */
        open class RegionalTextPeriod(
                @SerializedName("starts_at") var startsAt: String,
                @SerializedName("ends_at") var endsAt: String
        ) {
            fun getStartAtInMillis(): Long {
                return DateStrings.parseMillis(startsAt)
            }

            fun getEndsAtInMillis(): Long {
                return DateStrings.parseMillis(endsAt)
            }
        }

        /**
         * startsAt and endsAt are plain constructor parameters forwarded to RegionalTextPeriod, so
         * the values are stored only in the parent's properties.
         */
        class RegionalTextShortPeriod(
                startsAt: String,
                endsAt: String,
                @SerializedName("further_outlook_title") var furtherOutlookTitle: String,
                @SerializedName("further_outlook") var furtherOutlook: String
        ) : RegionalTextPeriod(startsAt, endsAt)

        class RegionalTextLongPeriod(
                startsAt: String,
                endsAt: String,
                @SerializedName("month_outlook_title") var monthOutlookTitle: String,
                @SerializedName("month_outlook") var monthOutlook: String
        ) : RegionalTextPeriod(startsAt, endsAt)
    }
}
