/*
 * Runs PinpointUpdateWorker directly, once with the ApiStandIn rule in place and once against a
 * local server that returns 500, and checks the pinpoint configuration stored in the preferences
 * manager. The last test sends AppUpgradedReceiver two broadcasts and checks that only a package
 * replacement records the upgrade version and queues the unique pinpoint update work. stop holds
 * the cleanup for whatever the current test starts, and tearDown runs it after every test.
 */
package uk.gov.selrara.weather.android.notifications

import android.content.Intent
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.injection.AppComponent
import uk.gov.selrara.weather.android.persistence.AppUpgradedReceiver
import uk.gov.selrara.weather.android.testing.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class PinpointWorkTest {

    @get:Rule
    val api = ApiStandIn()

    /**
     * A no-op by default; a test that starts a server replaces it so tearDown can stop that
     * server.
     */
    private var stop: () -> Unit = {}

    @After
    fun tearDown() = stop()

    private fun runWorker(): ListenableWorker.Result {
        // Built by reflection: the worker reads none of the executors or updaters, so they stay null.
        val params = WorkerParameters::class.java.constructors.single().newInstance(UUID.randomUUID(), Data.EMPTY,
            emptyList<String>(), WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(),
            null, null, null, null) as WorkerParameters
        // doWork is called directly on the test thread, with no WorkManager scheduling involved.
        return PinpointUpdateWorker(SelraRaApplication.getAppContext(), params).doWork()
    }

    @Test
    fun workerStoresChangedConfig() {
        val prefs = SelraRaApplication.appComponent.preferencesManager
        // Precondition: nothing is stored before the worker runs.
        assertNull(prefs.pinpointConfig)

        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals("3f6b2c1d9e8a4b7c8d2e1f0a9b8c7d6e", prefs.pinpointConfig!!.pinpointAppId)
    }

    @Test
    fun workerRetriesOnServerError() {
        // Port 0 lets the system pick a free port, read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every request gets status 500; a length of -1 means the response has no body.
        server.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        server.start()
        stop = { server.stop(0) }
        // Points the API URL setting at this server, so the worker's request reaches it.
        System.setProperty(AppComponent.API_URL_PROPERTY, "http://127.0.0.1:${server.address.port}")

        assertEquals(ListenableWorker.Result.retry(), runWorker())
        // A failed fetch leaves the stored configuration untouched.
        assertNull(SelraRaApplication.appComponent.preferencesManager.pinpointConfig)
    }

    @Test
    fun upgradeReceiverRunsTasksOnlyForUpgrade() {
        val app = SelraRaApplication.getAppContext()
        val prefs = SelraRaApplication.appComponent.preferencesManager
        val receiver = AppUpgradedReceiver()

        receiver.onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // A boot broadcast is not an upgrade, so the stored version stays 0.
        assertEquals(0, prefs.lastUpgradeVersion)

        receiver.onReceive(app, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        // A package replacement records the version and queues the unique work looked up by name
        // below.
        assertEquals(2461000, prefs.lastUpgradeVersion)
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("pinpoint configuration update").get()
        assertTrue(work.isNotEmpty())
    }
}
