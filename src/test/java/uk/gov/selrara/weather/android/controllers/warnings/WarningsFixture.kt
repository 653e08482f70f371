package uk.gov.selrara.weather.android.controllers.warnings

import android.os.Looper
import apiserver.ApiServer
import org.robolectric.Shadows.shadowOf
import store.LocationStore
import uk.gov.selrara.weather.android.injection.AppComponent
import uk.gov.selrara.weather.android.model.MetLocation

/** The API stand-in, saved locations and waiting for answers, for the warning screens' tests. */
object WarningsFixture {
    // ids of stubs/apiserver/data/warnings.json
    const val RED_RAIN = "9a1c0e52-5f7e-4b43-a7d1-2c1d6f0e0a03"
    const val CANCELLED_STORMS = "9a1c0e52-5f7e-4b43-a7d1-2c1d6f0e0a05"

    /** Starts the stand-in, points the app at it and saves London, Cardiff and Exeter. */
    fun start(): ApiServer {
        val server = ApiServer.start(0)
        System.setProperty(AppComponent.API_URL_PROPERTY, server.url())
        val places = listOf("London" to "Greater London", "Cardiff" to "Cardiff", "Exeter" to "Devon")
        LocationStore.saveLocations(
            places.map { (place, area) -> MetLocation().apply { name = place; unitaryAuthority = area } }, false)
        return server
    }

    fun stop(server: ApiServer) {
        server.stop()
        System.clearProperty(AppComponent.API_URL_PROPERTY)
    }

    /** Runs the main looper until [done] holds, while the answers come on other threads. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
