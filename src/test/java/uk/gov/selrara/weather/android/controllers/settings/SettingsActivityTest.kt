/*
 * Checks that the settings screen's rows open the right screens or show the right messages, and
 * that customised options persist. opened runs a click and takes the intent Robolectric recorded
 * instead of launching it. It then builds the target activity from that intent's class name, so a
 * test can chain into the new screen, as the debug row does into the colour scheme screen. Dialogs
 * and toasts are read through Robolectric shadows. The customise test writes through the UI,
 * destroys the screen, and checks both the preferences manager and a freshly built screen.
 */
package uk.gov.selrara.weather.android.controllers.settings

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.acknowledgements.AcknowledgementsActivity
import uk.gov.selrara.weather.android.controllers.settings.billing.WhyAdsActivity
import uk.gov.selrara.weather.android.controllers.settings.customise.SettingsCustomiseActivity
import uk.gov.selrara.weather.android.controllers.settings.notifications.SettingsNotificationsActivity
import uk.gov.selrara.weather.android.gdpr.PrivacyPolicyActivity
import uk.gov.selrara.weather.android.markdown.MarkdownActivity
import uk.gov.selrara.weather.android.ui.common.MarkdownView

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /** The screen the action started, itself started to show it opens. */
    private fun opened(from: Activity, action: () -> Unit): Activity {
        action()
        // nextStartedActivity is null if the action started nothing, and the !! below then throws
        // and fails the test.
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun eachRowOpensItsScreen() {
        val activity = settings()
        val rows = mapOf(
            R.id.settings_notifications to SettingsNotificationsActivity::class.java,
            R.id.settings_customise to SettingsCustomiseActivity::class.java,
            R.id.settings_remove_ads to WhyAdsActivity::class.java,
            R.id.settings_terms to MarkdownActivity::class.java,
            R.id.settings_privacy_policy to PrivacyPolicyActivity::class.java,
            R.id.settings_accessibility to AccessibilityStatementsActivity::class.java,
            R.id.settings_acknowledgements to AcknowledgementsActivity::class.java,
        )
        // nextStartedActivity removes the intent it returns, so each row's click is matched
        // against its own intent, not an earlier one.
        for ((row, screen) in rows) {
            assertEquals(screen, opened(activity) { activity.findViewById<View>(row).performClick() }.javaClass)
        }
        // A long click on the version row, not a plain click, is what opens the debug screen.
        val debug = opened(activity) { activity.findViewById<View>(R.id.settings_version).performLongClick() }
        assertEquals(DebugActivity::class.java, debug.javaClass)
        val colours = opened(debug) { debug.findViewById<View>(R.id.color_scheme_button).performClick() }
        assertEquals(ColorSchemeDebugActivity::class.java, colours.javaClass)

        // The privacy choices row opens no screen; it shows an alert dialog whose message says the
        // setting is unavailable.
        activity.findViewById<View>(R.id.settings_privacy_choices).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.privacy_settings_unavailable_message),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun termsScreenShowsTheTermsMarkdown() {
        val activity = settings()
        val terms = opened(activity) { activity.findViewById<View>(R.id.settings_terms).performClick() }
        val markdown = terms.findViewById<MarkdownView>(R.id.markdown_view_top)
        assertEquals("Terms and conditions", terms.title.toString())
        // The markdown is rendered as child views; at least one TextView child must begin with the
        // opening words of the terms, and as? skips children that are not TextViews.
        assertTrue((0 until markdown.childCount).any {
            (markdown.getChildAt(it) as? TextView)?.text.toString().startsWith("The forecasts in this app")
        })
        // No link button is shown for the terms.
        assertEquals(View.GONE, terms.findViewById<View>(R.id.button_url).visibility)
    }

    @Test
    fun mailAndCallWithoutAnAppShowTheirMessages() {
        val activity = settings()
        activity.findViewById<View>(R.id.settings_feedback).performClick()
        // No app on the device takes the mail or dial intent, so each row shows a toast instead of
        // starting anything.
        assertEquals(activity.getString(R.string.settings_email_unavailable), ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.settings_call_support).performClick()
        assertEquals(activity.getString(R.string.settings_dialer_unavailable), ShadowToast.getTextOfLatestToast())
        // A null next intent confirms that neither tap launched a screen.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun customisedOptionsAreSavedAndShownOnReturn() {
        val prefs = SelraRaApplication.appComponent.preferencesManager
        fun open() = Robolectric.buildActivity(SettingsCustomiseActivity::class.java).setup()

        val first = open()
        val units = first.get().findViewById<RadioGroup>(R.id.units_options)
        // The first units option is checked before any choice is made.
        assertTrue((units.getChildAt(0) as RadioButton).isChecked)
        (units.getChildAt(2) as RadioButton).performClick()
        first.get().findViewById<SwitchCompat>(R.id.highlight_switch).performClick()
        first.get().findViewById<SwitchCompat>(R.id.accessible_rainfall_switch).performClick()
        first.pause().stop().destroy()
        // Clicking the third radio button stored option index 2, and all three values are read
        // after the screen was destroyed.
        assertEquals(2, prefs.getSelectedOption())
        assertTrue(prefs.isHighlightEnabled())
        assertTrue(prefs.isAccessibleRainfallEnabled())

        val again = open().get()
        assertTrue((again.findViewById<RadioGroup>(R.id.units_options).getChildAt(2) as RadioButton).isChecked)
        assertTrue(again.findViewById<SwitchCompat>(R.id.highlight_switch).isChecked)
        assertTrue(again.findViewById<SwitchCompat>(R.id.accessible_rainfall_switch).isChecked)
        // Turning the switch off on the new screen clears the preference again, so the change is
        // saved in both directions.
        again.findViewById<SwitchCompat>(R.id.accessible_rainfall_switch).performClick()
        assertFalse(prefs.isAccessibleRainfallEnabled())
    }
}
