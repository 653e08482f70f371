/*
 * Checks the geohash round trip and that a location, a forecast day with its time steps, and a
 * regional period keep their values, nulls included, when written to and read back from a Parcel.
 */
package uk.gov.selrara.weather.android.model

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.gov.selrara.weather.android.model.day.ForecastDay
import uk.gov.selrara.weather.android.model.regional.RegionalForecastPeriod
import uk.gov.selrara.weather.android.model.timestep.ForecastTimeStep

@RunWith(RobolectricTestRunner::class)
class ModelsTest {

    @Test
    fun geohashEncodesAndDecodesToFourPlaces() {
        val hash = GeoHashUtils.encode(57.64911, 10.40744)
        // Nine characters long; decoding gives back the point within 0.0001 degrees.
        assertEquals("u4pruydqq", hash)
        val point = GeoHashUtils.decode(hash)
        assertEquals(57.6491, point.lat, 0.0001)
        assertEquals(10.4074, point.lon, 0.0001)
    }

    @Test
    fun locationForecastDayAndARegionalPeriodWithNoDaySurviveAParcel() {
        val location = MetLocation().apply {
            name = "Exeter"
            area = "Devon"
            // Only the geohash is set, so the latitude asserted below must be derived from it.
            geohash = GeoHashUtils.encode(50.7184, -3.5339)
        }
        val day = ForecastDay().apply {
            date = "2026-12-12T00:00Z"
            dayActualTempCelsius = 8.5
            weatherSymbol = null
            timeSteps = listOf(ForecastTimeStep().apply { actualTempCelsius = 6.0; windSpeedMS = null })
        }
        val period = RegionalForecastPeriod().apply { dateStart = 1L; dayOutlook = "Dry" }
        val parcel = Parcel.obtain()
        parcel.writeParcelable(location, 0)
        parcel.writeParcelable(day, 0)
        parcel.writeParcelable(period, 0)
        // Reading must start from the beginning; without the rewind, reads would begin after the
        // last write.
        parcel.setDataPosition(0)
        // The test's class loader is passed so readParcelable can find the model classes; reads
        // follow the same order as the writes.
        val loader = javaClass.classLoader
        val location2 = parcel.readParcelable<MetLocation>(loader)!!
        val day2 = parcel.readParcelable<ForecastDay>(loader)!!
        val period2 = parcel.readParcelable<RegionalForecastPeriod>(loader)!!
        parcel.recycle()
        assertEquals("Exeter", location2.name)
        assertEquals(location.geohash, location2.geohash)
        // Latitude was never set directly, so this matches only because it is derived from the
        // geohash.
        assertEquals(50.7184, location2.latitude, 0.0001)
        assertEquals(8.5, day2.dayActualTempCelsius!!, 0.0)
        // A null field comes back as null, not as a zero default.
        assertNull(day2.weatherSymbol)
        // dateInMillis is derived from date, so it must agree on both copies.
        assertEquals(day.dateInMillis, day2.dateInMillis)
        assertEquals(6.0, day2.timeSteps[0].actualTempCelsius!!, 0.0)
        assertNull(day2.timeSteps[0].windSpeedMS)
        // period2 is a new object, so this relies on equals comparing values.
        assertEquals(period, period2)
    }
}
