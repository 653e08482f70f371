/*
 * Holds one forecast period that Gson parses from JSON, with each field bound to a response key
 * through @SerializedName, and passes it between Android components as a Parcelable. Validity
 * checks and derived getters only read the fields: time strings become epoch millis or Joda
 * DateTime values, and compass letters become words. Parcelling covers the two time strings and
 * fifteen nullable weather fields, in one fixed order shared by writeToParcel and the Parcel
 * constructor. The marine fields and windDirectionValue are not parcelled, so a copy rebuilt from
 * a Parcel has them null.
 */
package uk.gov.selrara.weather.android.model.timestep

import com.google.gson.annotations.SerializedName

import uk.gov.selrara.weather.android.utils.TempValidator
import util.DateStrings
import util.ParcelUtils

import android.os.Parcel
import android.os.Parcelable

import com.google.common.base.Strings

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * The empty primary constructor lets Gson and the Parcel constructor start from defaults: both
 * time strings hold DateStrings.defaultDate() and every other field is null until set.
 */
class ForecastTimeStep() : Parcelable {
        /**
         * Kept as the raw response string; dateTimeStartInMillis and getJodaTimeStart parse it
         * again on every call instead of caching a value.
         */
        @SerializedName("datetime_start")
        var dateTimeStart: String = DateStrings.defaultDate()
        @SerializedName("datetime_end")
        var dateTimeEnd: String = DateStrings.defaultDate()
        @SerializedName("feels_like_temp_celsius")
        var feelsLikeTempCelsius: Double? = null
        @SerializedName("actual_temp_celsius")
        var actualTempCelsius: Double? = null
        @SerializedName("precipitation_probability_value")
        var precipitationProbabilityValue: Int? = null
        @SerializedName("precipitation_probability")
        var precipitationProbability: String? = null
        @SerializedName("weather_symbol")
        var weatherSymbol: Int? = null
        @SerializedName("weather_type")
        var weatherType: String? = null
        @SerializedName("wind_direction_value")
        var windDirectionValue: Double? = null
        @SerializedName("wind_speed_ms")
        var windSpeedMS: Double? = null
        @SerializedName("wind_direction")
        var windDirection: String? = null
        @SerializedName("uv_rating")
        var uvRating: String? = null
        @SerializedName("wind_gust_ms")
        var windGustMS: Double? = null
        @SerializedName("visibility_metre")
        var visibilityMetre: Int? = null
        @SerializedName("visibility")
        var visibility: String? = null
        /**
         * Filled from the visibility_key response field.
         */
        @SerializedName("visibility_key")
        var visibilityShort: String? = null
        @SerializedName("humidity")
        var humidity: Int? = null
        @SerializedName("pressure_hpa")
        var pressureHPA: Double? = null
        // Marine
        @SerializedName("wind_risk")
        private var windRisk: Int? = null
        @SerializedName("wave_height")
        var waveHeight: Double? = null
        @SerializedName("breaking_wave_height")
        var breakingWaveHeight: Double? = null
        @SerializedName("wave_period")
        var wavePeriod: Double? = null
        @SerializedName("wave_direction")
        var waveDirection: Double? = null
        @SerializedName("wave_risk")
        var waveRisk: Double? = null
        @SerializedName("wind_speed")
        private var windSpeed: Double? = null
        @SerializedName("wind_direction_relative_to_shore")
        var windDirectionRelativeToShore: String? = null

    /**
     * Strings.isNullOrEmpty does not trim, so a string of spaces still counts as valid; only null
     * or "" fail.
     */
    fun isWeatherTypeValid() = !Strings.isNullOrEmpty(weatherType)

    fun isPrecipitationProbabilityValid() = !Strings.isNullOrEmpty(precipitationProbability)

    fun isFeelsLikeTempValid() = TempValidator.isValid(feelsLikeTempCelsius)

    fun isActualTempTempValid() = TempValidator.isValid(actualTempCelsius)

    /**
     * Unlike the string checks above, an empty string passes here; only null fails.
     */
    fun isWindDirectionValid(): Boolean{
        return windDirection != null
    }

    fun isWindSpeedValid()  = TempValidator.isValid(windSpeedMS)

    fun isWindGustValid() = TempValidator.isValid(windGustMS)

    /**
     * Joda converts the string into the given zone; DateTimeZone.forID treats a null id as the
     * default zone and throws IllegalArgumentException for an unknown id.
     */
    fun getJodaTimeStart(timeZoneId: String?): DateTime {
        return DateTime(dateTimeStart, DateTimeZone.forID(timeZoneId))
    }

    // Expands compass letters into words, e.g. "NW" -> "North West "
    val longWindDirection: String?
        get() {
            // Each letter is expanded wherever it appears, and none of the inserted words holds
            // another capital compass letter. For example, "SSE" becomes "SSEast " and then "South
            // South East ", keeping the trailing space.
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
            // A null windDirection gives null.
            return longDirection
        }


    /**
     * The string is converted by DateStrings.parseMillis. The default from DateStrings.defaultDate() is used when no value was set.
     */
    val dateTimeStartInMillis: Long
        get() = DateStrings.parseMillis(dateTimeStart)

    /**
     * Same conversion as dateTimeStartInMillis, applied to dateTimeEnd.
     */
    val dateTimeEndInMillis: Long
        get() = DateStrings.parseMillis(dateTimeEnd)

    constructor(parcel: Parcel) : this() {
        // The !! holds because writeToParcel always writes the two non-null time strings first; a
        // Parcel laid out in any other order would throw here or misread later fields.
        dateTimeStart = parcel.readString()!!
        dateTimeEnd = parcel.readString()!!
        // Each ParcelUtils read must meet the matching write of the same type at the same
        // position, or every later field shifts.
        feelsLikeTempCelsius = ParcelUtils.readNullableDouble(parcel)
        actualTempCelsius = ParcelUtils.readNullableDouble(parcel)
        precipitationProbabilityValue = ParcelUtils.readNullableInt(parcel)
        precipitationProbability = parcel.readString()
        weatherSymbol = ParcelUtils.readNullableInt(parcel)
        weatherType = parcel.readString()
        windSpeedMS = ParcelUtils.readNullableDouble(parcel)
        windDirection = parcel.readString()
        uvRating = parcel.readString()
        windGustMS = ParcelUtils.readNullableDouble(parcel)
        visibilityMetre = ParcelUtils.readNullableInt(parcel)
        visibility = parcel.readString()
        visibilityShort = parcel.readString()
        humidity = ParcelUtils.readNullableInt(parcel)
        pressureHPA = ParcelUtils.readNullableDouble(parcel)
    }

    /**
     * The write order must match the Parcel constructor field for field. Nullable numbers go
     * through the ParcelUtils helpers, and nullable strings through writeString, which also carries null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dateTimeStart)
        parcel.writeString(dateTimeEnd)
        ParcelUtils.writeNullableDouble(parcel, feelsLikeTempCelsius)
        ParcelUtils.writeNullableDouble(parcel, actualTempCelsius)
        ParcelUtils.writeNullableInt(parcel, precipitationProbabilityValue)
        parcel.writeString(precipitationProbability)
        ParcelUtils.writeNullableInt(parcel, weatherSymbol)
        parcel.writeString(weatherType)
        ParcelUtils.writeNullableDouble(parcel, windSpeedMS)
        parcel.writeString(windDirection)
        parcel.writeString(uvRating)
        ParcelUtils.writeNullableDouble(parcel, windGustMS)
        ParcelUtils.writeNullableInt(parcel, visibilityMetre)
        parcel.writeString(visibility)
        parcel.writeString(visibilityShort)
        ParcelUtils.writeNullableInt(parcel, humidity)
        ParcelUtils.writeNullableDouble(parcel, pressureHPA)
    }

    /**
     * 0 because none of the parcelled fields carries a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android looks
     * up to rebuild parcelled objects.
     */
    companion object CREATOR : Parcelable.Creator<ForecastTimeStep> {
        const val PRECIPITATION_THRESHOLD = 25

        override fun createFromParcel(parcel: Parcel): ForecastTimeStep {
            return ForecastTimeStep(parcel)
        }

        /**
         * Only sized here; the slots start null until filled with createFromParcel results.
         */
        override fun newArray(size: Int): Array<ForecastTimeStep?> {
            return arrayOfNulls(size)
        }
    }
}
