/*
 * Runs the improver banner through Firebase Remote Config status values, and through the opt-in
 * and opt-out screens it starts, checking the banner's visibility, title and buttons along with
 * the saved user settings. trial sets the status and opt-in info defaults, banner builds a banner
 * the way inflation would inside one host activity, and confirmIn completes whichever screen the
 * banner started. The same banner instance is checked after each screen closes, so it must follow
 * setting changes without being rebuilt.
 */
package uk.gov.selrara.weather.android.improverTrial

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication

/** The improver banner as a layout places it, and the opt-in and opt-out screens it opens. */
@RunWith(RobolectricTestRunner::class)
class ImproverTrialTest {
    /**
     * Built at field initialisation, and JUnit creates a new instance for each test, so every test
     * gets a fresh host; its shadow records the screens the banner starts.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    /**
     * A getter, so each read goes to the component's current userSettings.
     */
    private val settings get() = SelraRaApplication.appComponent.userSettings

    @After
    fun closeHost() {
        host.destroy()
    }

    private fun trial(status: String) = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(
        ImproverTrialStatusHelper.STATUS_KEY to status,
        ImproverTrialStatusHelper.OPT_IN_INFO_KEY to "## Improved forecasts\n\nForecasts from our newest model."))

    /** As a layout's tag is built: the (Context, AttributeSet) constructor, then onFinishInflate; shown in the host. */
    private fun banner() = ImproverBannerView(host.get(),
        Robolectric.buildAttributeSet().addAttribute(R.attr.analyticsPage, "forecast").build()).also {
        // onFinishInflate is protected, so it is called through reflection to finish the inflation
        // order described above.
        View::class.java.getDeclaredMethod("onFinishInflate").apply { isAccessible = true }.invoke(it)
        // Making the banner the host's content makes the host the activity whose started intents
        // confirmIn reads.
        host.get().setContentView(it)
    }

    private fun ImproverBannerView.title() = findViewById<TextView>(R.id.title).text.toString()

    /** Opens the screen the banner started, taps its button and confirms. */
    private fun <T : AppCompatActivity> confirmIn(screen: Class<T>, button: Int): T {
        val intent = shadowOf(host.get()).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        activity.findViewById<View>(button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets work posted after the confirmation, such as finishing the
        // screen and updating the banner, run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun optingInAndOutChangesTheBannerAndTheSavedSetting() {
        trial("active")
        val banner = banner()
        val hide = banner.findViewById<Button>(R.id.hide_button)
        val findOutMore = banner.findViewById<Button>(R.id.find_out_more_button)
        assertEquals(View.VISIBLE, banner.visibility)
        // An active trial without opt-in shows the not-opted-in title.
        assertEquals(host.get().getString(R.string.improver_banner_title_not_opted_in), banner.title())

        findOutMore.performClick()
        val optIn = confirmIn(ImproverTrialOptInActivity::class.java, R.id.opt_in_button)
        // The container is visible, showing the markdown set under OPT_IN_INFO_KEY in trial.
        assertEquals(View.VISIBLE, optIn.findViewById<View>(R.id.markdown_container).visibility)
        assertTrue(optIn.isFinishing)
        assertTrue(settings.isImproverOptedIn())
        // The banner built earlier changes its title without being rebuilt, so it follows the
        // saved setting.
        assertEquals(host.get().getString(R.string.improver_banner_title_opted_in), banner.title())
        assertEquals(View.GONE, findOutMore.visibility)
        // Once opted in, the find-out-more button is gone and the hide button, relabelled for
        // current data, leads to the opt-out screen below.
        assertEquals(host.get().getString(R.string.improver_banner_improver_button_current_data), hide.text.toString())

        hide.performClick()
        assertTrue(confirmIn(ImproverTrialOptOutActivity::class.java, R.id.opt_out_button).isFinishing)
        assertFalse(settings.isImproverOptedIn())
        assertEquals(host.get().getString(R.string.improver_banner_title_not_opted_in), banner.title())
        assertEquals(View.VISIBLE, findOutMore.visibility)
    }

    @Test
    fun aBannerHiddenForOneStatusShowsAgainForTheNextAndNotWhileDisabled() {
        trial("active")
        val banner = banner()
        banner.findViewById<View>(R.id.hide_button).performClick()
        assertEquals(View.GONE, banner.visibility)
        // The hidden flag is saved for the status it was hidden under, here ACTIVE.
        assertTrue(settings.isImproverBannerHidden(ImproverTrialStatus.ACTIVE))

        trial("paused")
        val paused = banner()
        // The flag saved for ACTIVE does not apply to PAUSED, so a banner built under the paused
        // status shows again with the paused title.
        assertEquals(View.VISIBLE, paused.visibility)
        assertEquals(host.get().getString(R.string.improver_banner_title_paused), paused.title())

        trial("")
        // An empty status hides the banner whatever has been saved.
        assertEquals(View.GONE, banner().visibility)
    }
}
