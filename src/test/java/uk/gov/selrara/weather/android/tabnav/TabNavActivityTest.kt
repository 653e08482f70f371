/*
 * Launches TabNavActivity under Robolectric to check what a first launch records and shows: launch
 * and session counters, the consent banner dialog, a unique WorkManager job, and a banner ad
 * request that waits for consent. freshProcess() runs before each test and can also be called
 * mid-test. It makes the next launch behave like one in a new process by resetting OneTrustSDK's
 * private static otInitialised flag through reflection and clearing the consent cache.
 */
package uk.gov.selrara.weather.android.tabnav

import android.content.DialogInterface
import android.os.Looper
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkManager
import com.google.android.gms.ads.admanager.AdManagerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.gdpr.OneTrustSDK
import uk.gov.selrara.weather.android.gdpr.clearConsentCache
import uk.gov.selrara.weather.android.gdpr.isPerformanceConsentGiven

@RunWith(RobolectricTestRunner::class)
class TabNavActivityTest {

    @Before
    fun freshProcess() {
        // the banner is offered once per process: each test starts as a new one
        OneTrustSDK::class.java.getDeclaredField("otInitialised").apply { isAccessible = true }.setBoolean(null, false)
        clearConsentCache()
    }

    @Test
    fun freshLaunchIsCountedOnceAndOffersTheBanner() {
        val controller = Robolectric.buildActivity(TabNavActivity::class.java).setup()
        val prefs = SelraRaApplication.appComponent.preferencesManager
        assertTrue(RuntimeEnvironment.getApplication() is SelraRaApplication)
        assertEquals(1, prefs.appLaunchCount)
        assertEquals(1, prefs.sessionCount)
        assertTrue(prefs.tabNavShown)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Looks the job up by its unique name; exactly one entry means the launch enqueued it
        // once.
        val work = WorkManager.getInstance(controller.get()).getWorkInfosForUniqueWork("pinpoint configuration update").get()
        assertEquals(1, work.size)

        // recreate() rebuilds the activity as a configuration change would, and both counters
        // staying at 1 shows that a recreate counts as neither a launch nor a session.
        controller.recreate()
        assertEquals(1, prefs.appLaunchCount)
        assertEquals(1, prefs.sessionCount)
    }

    @Test
    fun bannerAnsweredIsNotOfferedOnTheNextLaunch() {
        Robolectric.buildActivity(TabNavActivity::class.java).setup()
        val banner = ShadowDialog.getLatestDialog() as AlertDialog
        banner.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work the click posted before consent is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(isPerformanceConsentGiven(RuntimeEnvironment.getApplication()))

        freshProcess()
        Robolectric.buildActivity(TabNavActivity::class.java).setup()
        // getShownDialogs keeps every dialog shown during the test, so a total of one means the
        // second launch showed no banner.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun acceptingTheBannerOnTheFirstLaunchRequestsTheDashboardsAd() {
        val activity = Robolectric.buildActivity(TabNavActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val ad = activity.findViewById<ViewGroup>(R.id.banner_ad_slot).findViewById<ViewGroup>(R.id.ad_container).getChildAt(0) as AdManagerAdView
        // Before consent the ad view already exists, but no request has been made on it.
        assertNull(ad.lastRequest)

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(ad.lastRequest)
    }
}
