package utils

import android.content.Context
import android.text.format.DateFormat
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import java.util.Locale
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication

/**
 * Dates and times as the app shows them, in the location's zone where one is given and UK time
 * otherwise.
 */
object DateUtils {

    /**
     * The fallback zone, which follows UK summer time.
     */
    @JvmField
    val ZONE: DateTimeZone = DateTimeZone.forID("Europe/London")

    /**
     * Null and empty fall back to ZONE; an id Joda does not know makes forID throw
     * IllegalArgumentException.
     */
    @JvmStatic
    fun zone(timeZoneId: String?): DateTimeZone =
        if (timeZoneId.isNullOrEmpty()) ZONE else DateTimeZone.forID(timeZoneId)

    /** "today", "tomorrow" or the full day name, such as Monday. */
    @JvmStatic
    fun formatDay(millis: Long, timeZoneId: String?): String = when {
        // "today" and "tomorrow" are fixed lower-case English; other days take their names from
        // the UK locale.
        isToday(millis, timeZoneId) -> "today"
        isTomorrow(millis, timeZoneId) -> "tomorrow"
        else -> formatDayLongName(millis, timeZoneId)!!
    }

    /** The day name, day of the month and month, such as Monday 5 March. */
    @JvmStatic
    fun formatFullDate(millis: Long, timeZoneId: String?): String =
        DateTimeFormat.forPattern("EEEE d MMMM").withLocale(Locale.UK).withZone(zone(timeZoneId)).print(millis)

    /** The short day name in UK time, such as Mon. */
    @JvmStatic
    fun shortDayName(millis: Long): String = formatDayShortName(millis, null)

    /** A day of the time step strip in UK time: short day name over the day of the month, such as Mon\n5. */
    @JvmStatic
    fun formatTimeStepDate(millis: Long): CharSequence =
        DateTimeFormat.forPattern("EEE'\n'd").withLocale(Locale.UK).withZone(ZONE).print(millis)

    /** The hour and minute, in the device's 12 or 24 hour style. */
    @JvmStatic
    fun formatDateTimeHourMinute(context: Context?, millis: Long): String =
        formatDateTimeHourMinute(context, millis, null)

    @JvmStatic
    fun formatDateTimeHourMinute(context: Context?, millis: Long, timeZoneId: String?): String {
        // Without a context the time is always 24-hour. The 12-hour pattern has no space, so 14:05
        // prints as 2:05PM.
        val pattern = if (context == null || DateFormat.is24HourFormat(context)) "HH:mm" else "h:mma"
        return DateTimeFormat.forPattern(pattern).withLocale(Locale.UK).withZone(zone(timeZoneId)).print(millis)
    }

    /** A local time of the device (the widget previews' sample hours). */
    @JvmStatic
    fun formatDateTimeHourMinute(context: Context?, time: LocalDateTime): String =
        formatDateTimeHourMinute(context, time.toDateTime().millis, DateTimeZone.getDefault().id)

    /** The full day name, such as Monday. */
    @JvmStatic
    fun formatDayLongName(millis: Long, timeZoneId: String?): String? =
        DateTimeFormat.forPattern("EEEE").withLocale(Locale.UK).withZone(zone(timeZoneId)).print(millis)

    /** The short day name, such as Mon. */
    @JvmStatic
    fun formatDayShortName(millis: Long, timeZoneId: String?): String =
        DateTimeFormat.forPattern("EEE").withLocale(Locale.UK).withZone(zone(timeZoneId)).print(millis)

    /**
     * A LocalDate has no zone, so none is applied.
     */
    @JvmStatic
    fun formatDayShortName(date: LocalDate): String = DateTimeFormat.forPattern("EEE").withLocale(Locale.UK).print(date)

    @JvmStatic
    fun isToday(millis: Long, timeZoneId: String?): Boolean {
        val z = zone(timeZoneId)
        // Calendar dates in the one zone are compared, so 23:30 yesterday is not today even though
        // it is within 24 hours.
        return DateTime(millis, z).toLocalDate() == DateTime.now(z).toLocalDate()
    }

    @JvmStatic
    fun isBeforeToday(millis: Long, timeZoneId: String?): Boolean {
        val z = zone(timeZoneId)
        return DateTime(millis, z).toLocalDate().isBefore(DateTime.now(z).toLocalDate())
    }

    @JvmStatic
    fun isTomorrow(millis: Long, timeZoneId: String?): Boolean {
        val z = zone(timeZoneId)
        // A day is added to the date, not 24 hours to the instant, so this holds across clock
        // changes.
        return DateTime(millis, z).toLocalDate() == DateTime.now(z).toLocalDate().plusDays(1)
    }

    @JvmStatic
    fun isSameDay(first: Long, second: Long, timeZoneId: String?): Boolean {
        val z = zone(timeZoneId)
        // Two instants a minute apart either side of midnight in the zone are different days.
        return DateTime(first, z).toLocalDate() == DateTime(second, z).toLocalDate()
    }

    /** True at 12:00 UK time. */
    @JvmStatic
    fun isMidday(millis: Long): Boolean = DateTime(millis, ZONE).let { it.hourOfDay == 12 && it.minuteOfHour == 0 }

    /** The full day name in UK time, such as Monday. */
    @JvmStatic
    fun formatDay(millis: Long): String = formatDayLongName(millis, null)!!

    /** The day and month in UK time, such as 5 March. */
    @JvmStatic
    fun formatDate(millis: Long): String =
        DateTimeFormat.forPattern("d MMMM").withLocale(Locale.UK).withZone(ZONE).print(millis)

    /** The UK time of day, in the device's 12 or 24 hour style. */
    @JvmStatic
    fun formatTime(context: Context, millis: Long): String = formatDateTimeHourMinute(context, millis)

    /** A date as day and month, such as 5 March. */
    @JvmStatic
    fun formatLocalDate(date: LocalDate): String = DateTimeFormat.forPattern("d MMMM").withLocale(Locale.UK).print(date)

    /** The day and month in the site's zone, such as 5 March. */
    @JvmStatic
    fun formatDateInZone(millis: Long, timeZoneId: String?): String? =
        DateTimeFormat.forPattern("d MMMM").withLocale(Locale.UK).withZone(zone(timeZoneId)).print(millis)

    /** "Updated 14:05" for a snapshot's answer time; empty for none. */
    @JvmStatic
    fun formatUpdateTime(time: Long?): String = time?.let {
        // No context is passed, so the time is always HH:mm in UK time, whatever the device's
        // style.
        SelraRaApplication.getAppContext().getString(R.string.snapshot_updated, formatDateTimeHourMinute(null, it))
    } ?: ""
}
