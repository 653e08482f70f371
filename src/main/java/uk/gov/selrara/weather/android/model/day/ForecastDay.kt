/*
 * Carries one forecast day, with Gson filling it from the JSON keys named on its fields, and
 * passes it between Android components as a Parcelable. The parcel constructor must read in
 * exactly the order writeToParcel writes. That order covers the nullable numbers handled through
 * ParcelUtils and the two nested objects, each behind a one-byte presence flag. A field added to
 * one side needs the same position on the other. The millisecond values are parsed from the date
 * strings on every access, and getSunrise and getSunset turn them into hour-minute text or a dash.
 */
package uk.gov.selrara.weather.android.model.day

import com.google.gson.annotations.SerializedName

import util.DateStrings
import utils.DateUtils
import util.MillisUtils
import util.ParcelUtils

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import uk.gov.selrara.weather.android.model.TideTime
import uk.gov.selrara.weather.android.model.TideTimeLocation
import uk.gov.selrara.weather.android.model.timestep.ForecastTimeStep

class ForecastDay() : Parcelable {

    var date: String = DateStrings.defaultDate()

    @SerializedName("sun_will_rise")
    var sunWillRise: Boolean = false

    @SerializedName("sunrise_datetime")
    var sunRiseDateTime: String? = DateStrings.defaultDate()

    @SerializedName("sun_will_set")
    var sunWillSet: Boolean = false

    @SerializedName("sunset_datetime")
    var sunSetDateTime: String? = DateStrings.defaultDate()

    @SerializedName("day_actual_temp_celsius")
    var dayActualTempCelsius: Double? = null

    @SerializedName("day_actual_temp_celsius_max_probabilistic")
    var dayActualTempCelsiusMaxProbabilistic: Double? = null

    @SerializedName("day_feels_like_temp_celsius")
    var dayFeelsLikeTempCelsius: Double? = null

    @SerializedName("day_weather_type")
    var dayWeatherType: String? = null

    @SerializedName("day_weather_symbol")
    var weatherSymbol: Int? = null

    @SerializedName("day_air_quality_index")
    var dayAirQualityIndex: Double? = null

    @SerializedName("night_actual_temp_celsius")
    var nightActualTempCelsius: Double? = null

    @SerializedName("night_feels_like_temp_celsius")
    var nightFeelsLikeTempCelsius: Double? = null

    @SerializedName("night_actual_temp_celsius_min_probabilistic")
    var nightActualTempCelsiusMinProbabilistic: Double? = null

    @SerializedName("night_weather_type")
    var nightWeatherType: String? = null

    @SerializedName("night_weather_symbol")
    var nightWeatherSymbol: Int? = null

    @SerializedName("pollen_description")
    var pollenDescription: String? = null

    @SerializedName("pollen_level")
    var pollenLevel: String? = null

    @SerializedName("tide_times")
    var tideTimes: List<TideTime>? = null

    @SerializedName("tide_times_location")
    var tideTimesLocation: TideTimeLocation? = null

    @SerializedName("beach_safety_advice")
    var beachSafetyAdvice: BeachSafetyAdvice? = null

    /**
     * This field is lateinit, so hasTimeSteps and writeToParcel throw if Gson or the parcel
     * constructor has not set it.
     */
    @SerializedName("time_steps")
    lateinit var timeSteps: List<ForecastTimeStep>

    constructor(parcel: Parcel) : this() {
        // The !! holds because writeToParcel writes date, which is a non-null String.
        date = parcel.readString()!!
        sunWillRise = parcel.readInt() != 0
        sunRiseDateTime = parcel.readString()
        sunWillSet = parcel.readInt() != 0
        sunSetDateTime = parcel.readString()
        dayActualTempCelsius = ParcelUtils.readNullableDouble(parcel)
        dayFeelsLikeTempCelsius = ParcelUtils.readNullableDouble(parcel)
        dayWeatherType = parcel.readString()
        weatherSymbol = ParcelUtils.readNullableInt(parcel)
        dayAirQualityIndex = ParcelUtils.readNullableDouble(parcel)
        nightActualTempCelsius = ParcelUtils.readNullableDouble(parcel)
        nightFeelsLikeTempCelsius = ParcelUtils.readNullableDouble(parcel)
        nightWeatherType = parcel.readString()
        nightWeatherSymbol = ParcelUtils.readNullableInt(parcel)
        pollenDescription = parcel.readString()
        pollenLevel = parcel.readString()
        // The !! on timeSteps holds because the list written is never null. tideTimes may be null:
        // writeTypedList(null) writes a -1 length, and createTypedArrayList turns that back into
        // null.
        timeSteps = parcel.createTypedArrayList(ForecastTimeStep.CREATOR)!!
        tideTimes = parcel.createTypedArrayList(TideTime.CREATOR)
        // A flag of 1 means the nested object's fields follow next in the parcel. A flag of 0
        // leaves the field null.
        if (parcel.readByte().toInt() == 1) {
            tideTimesLocation = TideTimeLocation.CREATOR.createFromParcel(parcel)
        }
        if (parcel.readByte().toInt() == 1) {
            beachSafetyAdvice = BeachSafetyAdvice.CREATOR.createFromParcel(parcel)
        }
    }

    val dateInMillis: Long
        get() = DateStrings.parseMillis(date)

    val sunRiseDateTimeInMillis: Long
        get() = DateStrings.parseMillis(sunRiseDateTime)

    val sunSetDateTimeInMillis: Long
        get() = DateStrings.parseMillis(sunSetDateTime)

    /**
     * This is the parsed date as a Joda DateTime fixed to UTC, whatever zone the caller is in.
     */
    val utcJodaDate: DateTime
        get() = DateTime(dateInMillis, DateTimeZone.UTC)

    /**
     * tz is passed on to DateUtils, so the same instant can show a different clock time for each
     * zone.
     */
    fun getSunrise(context: Context, tz: String): String {
        return getSunText(context, sunWillRise, sunRiseDateTimeInMillis, tz)
    }

    fun getSunset(context: Context, tz: String): String {
        return getSunText(context, sunWillSet, sunSetDateTimeInMillis, tz)
    }

    /**
     * Shared by sunrise and sunset, so both follow the same rules for when to show a dash.
     */
    private fun getSunText(context: Context, sunWillAppear: Boolean, dateTimeInMillis: Long, tz: String): String {
        // This gives "-" when the sun will not appear, when the parsed millis are 0, or when
        // MillisUtils rejects them. For example, sunWillRise false gives "-" even if
        // sunRiseDateTime holds a valid time.
        return if (sunWillAppear && dateTimeInMillis != 0L && MillisUtils.isValidMillis(dateTimeInMillis)) {
            DateUtils.formatDateTimeHourMinute(context, dateTimeInMillis, tz)
        } else {
            "-"
        }
    }

    fun hasPollen(): Boolean {
        // TextUtils.isEmpty is true for both null and "", so either value counts as no pollen.
        return !TextUtils.isEmpty(pollenLevel)
    }

    fun hasTimeSteps(): Boolean {
        return timeSteps.isNotEmpty()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        // Booleans go into the parcel as an int, 1 or 0, and are read back as true for any
        // non-zero value.
        parcel.writeInt(if (sunWillRise) 1 else 0)
        parcel.writeString(sunRiseDateTime)
        parcel.writeInt(if (sunWillSet) 1 else 0)
        parcel.writeString(sunSetDateTime)
        ParcelUtils.writeNullableDouble(parcel, dayActualTempCelsius)
        ParcelUtils.writeNullableDouble(parcel, dayFeelsLikeTempCelsius)
        parcel.writeString(dayWeatherType)
        ParcelUtils.writeNullableInt(parcel, weatherSymbol)
        ParcelUtils.writeNullableDouble(parcel, dayAirQualityIndex)
        ParcelUtils.writeNullableDouble(parcel, nightActualTempCelsius)
        ParcelUtils.writeNullableDouble(parcel, nightFeelsLikeTempCelsius)
        parcel.writeString(nightWeatherType)
        ParcelUtils.writeNullableInt(parcel, nightWeatherSymbol)
        parcel.writeString(pollenDescription)
        parcel.writeString(pollenLevel)
        parcel.writeTypedList(timeSteps)
        parcel.writeTypedList(tideTimes)
        // Presence flag, then the nested object's own fields, as read back in the parcel constructor
        if (tideTimesLocation != null) {
            parcel.writeByte(1)
            tideTimesLocation!!.writeToParcel(parcel, flags)
        } else {
            parcel.writeByte(0)
        }
        if (beachSafetyAdvice != null) {
            parcel.writeByte(1)
            beachSafetyAdvice!!.writeToParcel(parcel, flags)
        } else {
            parcel.writeByte(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the static field Android needs to rebuild ForecastDay
     * from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<ForecastDay> {
        override fun createFromParcel(parcel: Parcel): ForecastDay {
            return ForecastDay(parcel)
        }

        /**
         * The array starts as all nulls, for the framework to fill as it reads typed arrays.
         */
        override fun newArray(size: Int): Array<ForecastDay?> {
            return arrayOfNulls(size)
        }
    }
}
