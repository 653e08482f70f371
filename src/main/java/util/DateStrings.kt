package util

import org.joda.time.format.ISODateTimeFormat

/**
 * The API's ISO date strings: the value a date field starts with, and its epoch milliseconds.
 */
object DateStrings {

    /**
     * The epoch start in UTC; parseMillis reads it as 0.
     */
    private const val DEFAULT_DATE = "1970-01-01T00:00:00Z"

    @JvmStatic
    fun defaultDate(): String = DEFAULT_DATE

    /** Epoch milliseconds of an ISO date or date-time, or Long.MIN_VALUE when it is missing or unreadable. */
    @JvmStatic
    fun parseMillis(value: String?): Long {
        // Long.MIN_VALUE is the marker that Timestamps.isSet tests for.
        if (value.isNullOrEmpty()) return Long.MIN_VALUE
        return try {
            // withOffsetParsed keeps the string's own offset; the millis are the same instant
            // either way.
            ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseMillis(value)
        } catch (e: IllegalArgumentException) {
            // Unreadable text is treated like a missing value instead of throwing.
            Long.MIN_VALUE
        }
    }
}
