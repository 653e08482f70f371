/*
 * Feeds each JSON type adapter a small hand-written document and checks the model it builds,
 * including how it handles nulls, unknown keys, missing fields and entries it drops. Expected
 * times are computed with millis from the same ISO-8601 instants that appear in the JSON, so each
 * assertion compares epoch milliseconds.
 */
package uk.gov.selrara.weather.android.network

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import uk.gov.selrara.weather.android.model.GeoHashUtils
import uk.gov.selrara.weather.android.model.regional.RegionalForecastPeriod
import uk.gov.selrara.weather.android.network.deserialiser.DailySnapshotTypeAdapter
import uk.gov.selrara.weather.android.network.deserialiser.HourlySnapshotTypeAdapter
import uk.gov.selrara.weather.android.network.deserialiser.RegionalForecastTypeAdapter
import uk.gov.selrara.weather.android.network.deserialiser.SearchTypeAdapter
import uk.gov.selrara.weather.android.network.deserialiser.WarningTypeAdapter

@RunWith(RobolectricTestRunner::class)
class TypeAdaptersTest {

    /**
     * Turns an ISO-8601 instant into epoch milliseconds, the unit the models store.
     */
    private fun millis(iso: String) = Instant.parse(iso).toEpochMilli()

    @Test
    fun searchResultsGetNameAreaGeohashAndPosition() {
        val hash = GeoHashUtils.encode(51.5072, -0.1276)
        val results = SearchTypeAdapter().fromJson(
            """[{"name":"London","area":"Greater London","geohash":"$hash","type":"city","extra":1},
               {"geohash":"$hash"},{"name":"Exeter","area":null,"geohash":"$hash"}]"""
        )
        // The area is appended in parentheses when present, an entry without a name is dropped, a
        // null area leaves the bare name, and unknown keys are ignored.
        assertEquals(listOf("London (Greater London)", "Exeter"), results.map { it.name })
        assertEquals(hash, results[0].geohash)
        // Latitude and longitude are derived from the geohash, so they match the encoded point
        // within 0.001.
        assertEquals(51.5072, results[0].latitude, 0.001)
        assertEquals(-0.1276, results[0].longitude, 0.001)
    }

    @Test
    fun warningsKeepLevelsDatesAndANullUpdateDescription() {
        val warnings = WarningTypeAdapter().fromJson(
            """{"features":[{"properties":{"warningId":"w1","warningLevel":"AMBER",
              "issuedDate":"2026-12-12T09:00:00Z","validFromDate":"2026-12-12T12:00:00Z",
              "validToDate":"2026-12-13T06:00:00Z","warningUpdateDescription":null,
              "weatherType":["RAIN","WIND"],"affectedAreas":[{"subRegions":["Devon","Cornwall"]},{}]}}],
              "fromHttpCache":true,"apiResponseTime":42}"""
        )
        val w = warnings.warnings.single()
        assertEquals("AMBER", w.warningLevel)
        // issuedDate is stored as createdDate.
        assertEquals(millis("2026-12-12T09:00:00Z"), w.createdDate)
        assertEquals(millis("2026-12-12T12:00:00Z"), w.validFrom)
        // A JSON null becomes an absent value, so isPresent is false rather than the field being
        // null.
        assertFalse(w.warningUpdateDescription.isPresent)
        // The subRegions of each affected area are joined in order; an area object without
        // subRegions adds nothing.
        assertEquals(listOf("Devon", "Cornwall"), w.areas)
        // Weather types are joined with a comma and a space.
        assertEquals("RAIN, WIND", w.warningTypes)
        assertTrue(warnings.isFromHttpCache)
        assertEquals(42L, warnings.apiResponseTime)
    }

    @Test
    fun hourlySnapshotReadsStepsAndNullsAndKeepsBuildTimeWithoutResponseTime() {
        // Taken before parsing because this JSON carries no apiResponseTime.
        val before = System.currentTimeMillis()
        val snapshot = HourlySnapshotTypeAdapter().fromJson(
            """{"data":{"weather_summary":"Showers","precipitation_probability_threshold":30,
              "days":[{"date":"2026-12-12","time_steps":[{"datetime_start":"2026-12-12T10:00:00Z",
              "datetime_end":"2026-12-12T11:00:00Z","weather_symbol":12,"actual_temp_celsius":7.5,
              "feels_like_temp_celsius":null,"precipitation_probability_value":40,"unknown":[1]}]}]}}"""
        )
        assertEquals("Showers", snapshot.weatherSummary)
        assertEquals(30, snapshot.precipitationProbabilityThreshold)
        val step = snapshot.days.single().timeSteps.single()
        assertEquals(12, step.weatherSymbol)
        assertEquals(7.5, step.actualTempCelsius!!, 0.0)
        // A JSON null stays null, not zero; the unknown key with an array value is skipped.
        assertNull(step.feelsLikeTempCelsius)
        assertEquals(millis("2026-12-12T10:00:00Z"), step.dateTimeStartInMillis)
        // Without a response time in the JSON, the adapter records the time of parsing, which
        // cannot be earlier than before.
        assertTrue(snapshot.apiResponseTime >= before)
    }

    @Test
    fun dailySnapshotReadsDaysAndTheirZone() {
        val snapshot = DailySnapshotTypeAdapter().fromJson(
            """{"data":{"days":[{"date":"2026-12-12","day_actual_temp_celsius":9.0,
              "night_weather_symbol":2,"day_weather_symbol":7,"sun_will_set":true,
              "sunset_datetime":"2026-12-12T15:53:00Z"}]},"apiResponseTime":1000}"""
        )
        // The zone is set after parsing; on this December day London keeps UTC, so the day begins
        // at UTC midnight.
        snapshot.setTimezoneId("Europe/London")
        val day = snapshot.days.single()
        assertEquals(7, day.dayWeatherSymbol)
        assertEquals(2, day.nightWeatherSymbol)
        assertTrue(day.sunWillSet)
        assertEquals(millis("2026-12-12T15:53:00Z"), day.sunSetDateTimeInMillis)
        assertEquals(millis("2026-12-12T00:00:00Z"), day.dateInMillis)
        // The day ends one millisecond before the next midnight.
        assertEquals(millis("2026-12-13T00:00:00Z") - 1, day.endOfDayMillis)
        assertEquals(1000L, snapshot.apiResponseTime)
    }

    @Test
    fun regionalForecastKeepsKnownPeriodsOnly() {
        val forecast = RegionalForecastTypeAdapter().fromJson(
            """{"issue_date":"2026-12-12T04:00:00Z","region_name":"South West England",
              "periods":{"day1":{"starts_at":"2026-12-12T06:00:00Z","headline_outlook":"Dry"},
              "day9":{"headline_outlook":"?"},"day3to5":{"day_outlook":"Unsettled","ends_at":""}}}"""
        )
        assertEquals("South West England", forecast.regionName)
        val periods = forecast.regionalForecastPeriods
        // day9 is not a known period and is dropped; the others map to Day values in the order the
        // JSON gives them.
        assertEquals(listOf(RegionalForecastPeriod.Day.DAY_1, RegionalForecastPeriod.Day.DAY_3_to_5), periods.map { it.day })
        assertEquals("Dry", periods[0].headlineOutlook)
        // An empty ends_at gives Long.MIN_VALUE, not a parse failure.
        assertEquals(Long.MIN_VALUE, periods[1].dateEnd)
    }
}
