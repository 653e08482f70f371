/*
 * Checks the consent helpers that read IAB TCF purpose strings from the default shared
 * preferences, and how their answers are cached. tcf writes the purpose consent and legitimate
 * interest strings directly, while answerBanner taps a button on a OneTrust banner shown in a
 * Robolectric activity. Each test starts from an empty consent cache; because an answer read on
 * the main thread stays cached, tests call clearConsentCache after changing storage and before
 * asserting the new answer.
 */
package uk.gov.selrara.weather.android.gdpr

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.preference.PreferenceManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import java.util.concurrent.Executors
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConsentStatusTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun emptyCache() = clearConsentCache()

    /**
     * commit, not apply, so the values are written before the next assertion reads them; putting a
     * null string removes the key.
     */
    private fun tcf(consents: String?, legitimateInterests: String? = null) =
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("IABTCF_PurposeConsents", consents)
            .putString("IABTCF_PurposeLegitimateInterests", legitimateInterests)
            .commit()

    /** Answers the OneTrust banner; the SDK instance has no listener, so no cache is cleared. */
    private fun answerBanner(button: Int) {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        OTPublishersHeadlessSDK(activity).showBannerUI(activity)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // Runs the main looper until idle so the banner's click handling has finished before
        // anything is asserted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun adsConsentNeedsEveryPurposeOfItsSet() {
        // Character n of the string is purpose n, so "1100001011" gives purposes 1, 2, 7, 9 and
        // 10.
        tcf("1100001011") // purposes 1, 2, 7, 9, 10
        assertTrue(isNonPersonalisedAdsConsentGiven(context))
        assertFalse(isPersonalisedAdsConsentGiven(context)) // 3 and 4 missing
        tcf("11110010110")
        // Here purposes 1, 2, 3, 4, 7, 9 and 10 are set, so the personalised set is complete.
        assertTrue(isPersonalisedAdsConsentGiven(context))
        // Positions past the end of the string count as not given.
        tcf("110000")   // too short for purposes 7 to 10
        assertFalse(isNonPersonalisedAdsConsentGiven(context))
        tcf(null)       // nothing stored: no purpose given
        assertFalse(isNonPersonalisedAdsConsentGiven(context))
    }

    @Test
    fun legitimateInterestStandsInForConsent() {
        // Worked case: consents give purposes 1 and 2, legitimate interests give 7, 9 and 10, so
        // every purpose of the non-personalised set has one or the other.
        tcf("1100000000", "0000001011")
        assertTrue(isNonPersonalisedAdsConsentGiven(context))
        // Legitimate interests now give only 7 and 10; purpose 9 is in neither string, so the
        // answer is false.
        tcf("1100000000", "0000001001")
        assertFalse(isNonPersonalisedAdsConsentGiven(context))
    }

    @Test
    fun bannerIsNeededWithoutTcStringEvenAfterAChoice() {
        assertTrue(needToShowCmpBanner(context))
        answerBanner(DialogInterface.BUTTON_NEGATIVE)
        clearConsentCache()
        // Rejecting still counts as an answer: once the cache is cleared, no banner is needed.
        assertFalse(needToShowCmpBanner(context))
        // Removing only the TC string brings the banner back, so a stored choice without it is not
        // enough.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("IABTCF_TCString").commit()
        clearConsentCache()
        assertTrue(needToShowCmpBanner(context))
    }

    @Test
    fun mainThreadKeepsItsAnswerUntilTheCacheIsCleared() {
        assertFalse(isPerformanceConsentGiven(context))
        answerBanner(DialogInterface.BUTTON_POSITIVE)
        // The main thread still returns its cached false after the banner is accepted.
        assertFalse(isPerformanceConsentGiven(context))
        // A background thread sees the accepted answer at once, so the cached answer is only the
        // one read on the main thread.
        assertTrue(Executors.newSingleThreadExecutor().submit<Boolean> { isPerformanceConsentGiven(context) }.get())
        clearConsentCache()
        assertTrue(isPerformanceConsentGiven(context))
    }
}
