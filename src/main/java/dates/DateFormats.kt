package dates

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Formats of the map layer API, in UTC. Each call gives a new instance, as SimpleDateFormat is
 * not thread safe.
 */
object DateFormats {

    /** Model runs and observation steps, such as 2023-01-19T18:00:00Z. */
    @JvmStatic
    fun getFormat(): DateFormat = utc("yyyy-MM-dd'T'HH:mm:ss'Z'")

    /** The model-run folder of a forecast image's path. */
    @JvmStatic
    fun getTimeStampFormat(): DateFormat = utc("yyyyMMdd'T'HHmm")

    /**
     * Locale.UK keeps the digits Latin whatever the device locale; UTC matches the Z the API times
     * carry.
     */
    private fun utc(pattern: String): DateFormat =
        SimpleDateFormat(pattern, Locale.UK).apply { timeZone = TimeZone.getTimeZone("UTC") }
}
