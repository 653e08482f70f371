/*
 * Calls the app component's search and forecast services while the ApiStandIn rule is in place,
 * checking parsed results, no-match results and how HTTP errors reach callers. hostReached shows
 * which host a component's client would contact by stopping each request in an interceptor, so the
 * last test can compare the host chosen under the API URL setting with the one used once that
 * setting is cleared.
 */
package uk.gov.selrara.weather.android.network

import java.io.IOException
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import services.ForecastService
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.injection.AppComponent
import uk.gov.selrara.weather.android.model.GeoHashUtils
import uk.gov.selrara.weather.android.testing.ApiStandIn

/** The component's services against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {

    @get:Rule
    val api = ApiStandIn()

    /**
     * A getter, so each test reads the application's current component.
     */
    private val component get() = SelraRaApplication.appComponent

    @Test
    fun searchReturnsMatchingLocationsAndNothingForNoMatch() {
        val found = component.baseApi.searchLocations("exe", 10).blockingGet()
        assertTrue(found.isNotEmpty())
        // Matching is case-insensitive and at the start of a word: "exe" matches names beginning
        // with "Exe" or with a later word beginning with "Exe".
        assertTrue(found.all { it.name.startsWith("Exe") || it.name.contains(" Exe") })
        assertTrue(found.all { it.geohash.isNotEmpty() && it.latitude != 0.0 })
        // A query with no match gives an empty list, not an error.
        assertEquals(emptyList<Any>(), component.baseApi.searchLocations("qqqzzz", 10).blockingGet())
    }

    @Test
    fun siteForecastAndSnapshotOfAKnownLocationComeBackParsed() {
        val london = component.baseApi.searchLocations("London", 1).blockingGet().single()
        val site = component.forecastService.getSite(london.latitude, london.longitude).blockingGet().data
        // The forecast and hourly snapshot are reached through links in the site response, not
        // built from the coordinates.
        val forecast = component.forecastService.getForecast(site.links!!.forecastUrl!!).blockingGet()
        assertTrue(forecast.data!!.days.isNotEmpty())
        val hourly = component.forecastService.getHourlySnapshot(site.links!!.hourlySnapshotUrl!!).blockingGet()
        assertTrue(hourly.days.first().timeSteps.first().actualTempCelsius != null)
    }

    @Test
    fun anUnknownLocationIsAnErrorForTheCaller() {
        // test().await() blocks until the call ends; the failure arrives through the Rx error
        // stream rather than being thrown.
        val error = component.forecastService.getMountainRegion(GeoHashUtils.encode(0.0, 0.0))
            .test().await().errors().single()
        // The 404 reaches the caller as a Retrofit HttpException carrying the status code.
        assertEquals(404, (error as HttpException).code())
    }

    @Test
    fun theSettingSendsRequestsToItsHostAndUnsetLeavesTheServicesOwn() {
        // With the rule's setting in place, requests go to the loopback host.
        assertEquals("127.0.0.1", hostReached(component))
        System.clearProperty(AppComponent.API_URL_PROPERTY)
        // A new component built after the property is cleared uses its built-in host; the existing
        // component is left as it was.
        assertEquals("aggregator.consumer-digital.api.selrara.gov.uk", hostReached(AppComponent(SelraRaApplication.instance)))
    }

    private fun hostReached(component: AppComponent): String? {
        var host: String? = null
        val client = component.okHttpClient.newBuilder()
            .addInterceptor { chain -> host = chain.request().url.host; throw IOException("not sent") }
            .build()
        // runCatching swallows the thrown IOException; host stays null only if the interceptor
        // never ran.
        runCatching { client.newCall(Request.Builder().url(ForecastService.BASE_URL).build()).execute() }
        return host
    }
}
