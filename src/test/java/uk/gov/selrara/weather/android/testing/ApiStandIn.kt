package uk.gov.selrara.weather.android.testing

import android.os.Looper
import apiserver.ApiServer
import java.time.Duration
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import uk.gov.selrara.weather.android.injection.AppComponent

/** The API stand-in for one test: started on a free port, the app pointed at it, stopped after. */
class ApiStandIn : ExternalResource() {
    lateinit var server: ApiServer

    override fun before() {
        // Port 0 lets the system pick a free port, so tests never clash over one.
        server = ApiServer.start(0)
        System.setProperty(AppComponent.API_URL_PROPERTY, server.url())
    }

    override fun after() {
        // Cleared first, so no later test finds the address of a stopped server.
        System.clearProperty(AppComponent.API_URL_PROPERTY)
        server.stop()
    }
}

/** Runs the main looper until [condition] holds, while the answers come on other threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
        // Advances the looper clock 50 ms at a time so that delayed main-thread tasks run. The 10
        // ms real sleep lets other threads answer, and the wait gives up after 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        Thread.sleep(10)
    }
    fail("timed out")
}
