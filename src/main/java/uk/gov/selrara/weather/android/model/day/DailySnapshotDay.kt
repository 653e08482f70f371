/*
 * Describes one day of a daily snapshot: its weather symbols, sunset and temperatures. It also
 * turns its date string into start-of-day and end-of-day milliseconds once a zone is given.
 * setTimezoneId must run after date holds its value, because it derives both millisecond bounds
 * from date. It also stores the zone that the day-name and today checks pass to DateUtils. The
 * with methods change this same instance and return it, so calls can be chained.
 */
package uk.gov.selrara.weather.android.model.day

import com.google.gson.annotations.SerializedName

import util.DateStrings
import utils.DateUtils

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class DailySnapshotDay {

    var date: String = DateStrings.defaultDate()
    /**
     * This stays 0 until withDateInMillis or setTimezoneId sets it, and endOfDayMillis stays 0
     * until setTimezoneId runs.
     */
    var dateInMillis: Long = 0
    var endOfDayMillis: Long = 0
    private var timeZoneId: String? = null
    @SerializedName("day_weather_symbol")
    var dayWeatherSymbol: Int? = null
    @SerializedName("night_weather_symbol")
    var nightWeatherSymbol: Int? = null
    @SerializedName("sun_will_set")
    var sunWillSet: Boolean = false
    @SerializedName("sunset_datetime")
    var sunSetDateTime: String? = null
    @SerializedName("day_actual_temp_celsius")
    var dayActualTempCelsius: Double? = null
    @SerializedName("night_actual_temp_celsius")
    var nightActualTempCelsius: Double? = null

    val sunSetDateTimeInMillis: Long
        get() = DateStrings.parseMillis(sunSetDateTime)

    val dayLongName: String?
        get() = DateUtils.formatDayLongName(dateInMillis, timeZoneId)

    val dayShortName: String
        get() = DateUtils.formatDayShortName(dateInMillis, timeZoneId)

    val isToday: Boolean
        get() = DateUtils.isToday(dateInMillis, timeZoneId)

    val isBeforeToday: Boolean
        get() = DateUtils.isBeforeToday(dateInMillis, timeZoneId)

    /**
     * This sets only the start millis. It leaves endOfDayMillis and the zone alone, and a later
     * setTimezoneId overwrites it from date.
     */
    fun withDateInMillis(dateInMillis: Long): DailySnapshotDay {
        this.dateInMillis = dateInMillis
        return this
    }

    fun withDayActualTempCelsius(actualTempCelsius: Double): DailySnapshotDay {
        this.dayActualTempCelsius = actualTempCelsius
        return this
    }

    fun withDayWeatherSymbol(weatherSymbol: Int): DailySnapshotDay {
        this.dayWeatherSymbol = weatherSymbol
        return this
    }

    fun withNightActualTempCelsius(actualTempCelsius: Double): DailySnapshotDay {
        this.nightActualTempCelsius = actualTempCelsius
        return this
    }

    fun setTimezoneId(timeZoneId: String?) {
        this.timeZoneId = timeZoneId
        // In Joda-Time, a null id gives the default zone and an unknown id throws
        // IllegalArgumentException. A date string with no time part is read as midnight in that
        // zone.
        val zone = DateTimeZone.forID(timeZoneId)
        dateInMillis = DateTime(date, zone).millis
        // Last millisecond of the day: start of the next day minus one
        endOfDayMillis =
            DateTime(date, zone)
                .plusDays(1)
                .minusMillis(1)
                .millis
    }
}
