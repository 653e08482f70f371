package uk.gov.selrara.weather.android.model.timestep

import M4.c_2

import T8.J_2
import T8.d_2
import T8.y_2

import android.os.Parcel
import android.os.Parcelable

import com.google.common.base.Strings

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class ForecastTimeStep() : Parcelable {
        @c_2("datetime_start")
        var dateTimeStart: String = d_2.c()
        @c_2("datetime_end")
        var dateTimeEnd: String = d_2.c()
        @c_2("feels_like_temp_celsius")
        var feelsLikeTempCelsius: Double? = null
        @c_2("actual_temp_celsius")
        var actualTempCelsius: Double? = null
        @c_2("precipitation_probability_value")
        var precipitationProbabilityValue: Int? = null
        @c_2("precipitation_probability")
        var precipitationProbability: String? = null
        @c_2("weather_symbol")
        var weatherSymbol: Int? = null
        @c_2("weather_type")
        var weatherType: String? = null
        @c_2("wind_direction_value")
        var windDirectionValue: Double? = null
        @c_2("wind_speed_ms")
        var windSpeedMS: Double? = null
        @c_2("wind_direction")
        var windDirection: String? = null
        @c_2("uv_rating")
        var uvRating: String? = null
        @c_2("wind_gust_ms")
        var windGustMS: Double? = null
        @c_2("visibility_metre")
        var visibilityMetre: Int? = null
        @c_2("visibility")
        var visibility: String? = null
        @c_2("visibility_key")
        var visibilityShort: String? = null
        @c_2("humidity")
        var humidity: Int? = null
        @c_2("pressure_hpa")
        var pressureHPA: Double? = null
        // Marine
        @c_2("wind_risk")
        private var windRisk: Int? = null
        @c_2("wave_height")
        var waveHeight: Double? = null
        @c_2("breaking_wave_height")
        var breakingWaveHeight: Double? = null
        @c_2("wave_period")
        var wavePeriod: Double? = null
        @c_2("wave_direction")
        var waveDirection: Double? = null
        @c_2("wave_risk")
        var waveRisk: Double? = null
        @c_2("wind_speed")
        private var windSpeed: Double? = null
        @c_2("wind_direction_relative_to_shore")
        var windDirectionRelativeToShore: String? = null

    /**
     * Both null and "" count as invalid.
     */
    fun isWeatherTypeValid() = !Strings.isNullOrEmpty(weatherType)

    fun isPrecipitationProbabilityValid() = !Strings.isNullOrEmpty(precipitationProbability)

    fun isFeelsLikeTempValid() = J_2.a(feelsLikeTempCelsius)

    fun isActualTempTempValid() = J_2.a(actualTempCelsius)

    /**
     * Only null is rejected here; an empty direction still counts as valid.
     */
    fun isWindDirectionValid(): Boolean{
        return windDirection != null
    }

    fun isWindSpeedValid()  = J_2.a(windSpeedMS)

    fun isWindGustValid() = J_2.a(windGustMS)

    fun getJodaTimeStart(timeZoneId: String?): DateTime {
        // dateTimeStart is parsed by Joda with the zone from timeZoneId. An unknown zone id makes
        // DateTimeZone throw rather than fall back.
        return DateTime(dateTimeStart, DateTimeZone.g(timeZoneId))
    }

    // Expands compass letters into words, e.g. "NW" -> "North West "
    val longWindDirection: String?
        get() {
            // Each letter is replaced once and each inserted word holds only its own capital
            // letter, so no later pass rewrites an earlier word. For example "NW" gives "North
            // West ", with a trailing space. The words keep the letters' order, and null stays
            // null.
            var longDirection = windDirection
            if (longDirection != null) {
                longDirection = longDirection
                        .replace("W".toRegex(), "West ")
                longDirection = longDirection
                        .replace("E".toRegex(), "East ")
                longDirection = longDirection
                        .replace("S".toRegex(), "South ")
                longDirection = longDirection
                        .replace("N".toRegex(), "North ")
            }
            return longDirection
        }


    /**
     * The string is converted by d_2.a. The default from d_2.c() is used when no value was set.
     */
    fun getDateTimeStartInMillis(): Long {
        return d_2.a(dateTimeStart)
    }

    fun getDateTimeEndInMillis(): Long {
        return d_2.a(dateTimeEnd)
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, since a Parcel has no field
     * names. Adding, removing or reordering a field here needs the same change there. Both date
     * strings must be non-null, or the !! throws.
     */
    constructor(parcel: Parcel) : this() {
        dateTimeStart = parcel.readString()!!
        dateTimeEnd = parcel.readString()!!
        feelsLikeTempCelsius = y_2.a(parcel)
        actualTempCelsius = y_2.a(parcel)
        precipitationProbabilityValue = y_2.b(parcel)
        precipitationProbability = parcel.readString()
        weatherSymbol = y_2.b(parcel)
        weatherType = parcel.readString()
        windSpeedMS = y_2.a(parcel)
        windDirection = parcel.readString()
        uvRating = parcel.readString()
        windGustMS = y_2.a(parcel)
        visibilityMetre = y_2.b(parcel)
        visibility = parcel.readString()
        visibilityShort = parcel.readString()
        humidity = y_2.b(parcel)
        pressureHPA = y_2.a(parcel)
    }

    /**
     * The write order must match the Parcel constructor field for field. Nullable numbers go
     * through the y_2 helpers, and nullable strings through writeString, which also carries null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dateTimeStart)
        parcel.writeString(dateTimeEnd)
        y_2.c(parcel, feelsLikeTempCelsius)
        y_2.c(parcel, actualTempCelsius)
        y_2.d(parcel, precipitationProbabilityValue)
        parcel.writeString(precipitationProbability)
        y_2.d(parcel, weatherSymbol)
        parcel.writeString(weatherType)
        y_2.c(parcel, windSpeedMS)
        parcel.writeString(windDirection)
        parcel.writeString(uvRating)
        y_2.c(parcel, windGustMS)
        y_2.d(parcel, visibilityMetre)
        parcel.writeString(visibility)
        parcel.writeString(visibilityShort)
        y_2.d(parcel, humidity)
        y_2.c(parcel, pressureHPA)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android Parcelable framework finds it as the static creator field.
     */
    companion object CREATOR : Parcelable.Creator<ForecastTimeStep> {
        /**
         * Precipitation probability threshold, as a percentage value compared against
         * precipitationProbabilityValue.
         */
        const val PRECIPITATION_THRESHOLD = 25

        override fun createFromParcel(parcel: Parcel): ForecastTimeStep {
            return ForecastTimeStep(parcel)
        }

        override fun newArray(size: Int): Array<ForecastTimeStep?> {
            return arrayOfNulls(size)
        }
    }
}
